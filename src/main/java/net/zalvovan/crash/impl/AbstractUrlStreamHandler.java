/*
 * Opens URL connections by building them through reflection from classes found at runtime. The
 * array constructor collects a (URL, int) and a (URL, int, Proxy) constructor from a list of class
 * names, while the other constructor only checks that one named fallback class loads. Both
 * openConnection overrides go to openWithReflection, which uses the collected constructors with
 * the subclass's getDefaultPort if both were found, and otherwise invokes an openConnection method
 * on the fallback class. The first failure per instance is logged and, for a proxied call, retried
 * through a fresh URL; later failures are thrown.
 */
package net.zalvovan.crash.impl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

abstract class AbstractUrlStreamHandler extends URLStreamHandler {
	/**
	 * Parameter type names for ReflectionUtils.findConstructor; openWithReflection calls the found
	 * constructor with (url, getDefaultPort()) in this same order.
	 */
	public static final String[] URL_PORT_PARAM_TYPES = {
			"java.net.URL",
			"int"
	};

	public static final String[] URL_PROXY_PARAM_TYPES = {
			"java.net.URL",
			"int",
			"java.net.Proxy"
	};

	/**
	 * True only when the array constructor found both constructors; the fallback-class constructor
	 * leaves it false, so its instances always take the fallback branch.
	 */
	public boolean hasConnectionConstructors = false;
	@Override
	protected abstract int getDefaultPort();

	/**
	 * When several handler names match, the last matching name in the array supplies each
	 * constructor, since every match overwrites the earlier one.
	 */
	private Constructor urlConstructor = null;
	private Constructor proxyConstructor = null;

	/**
	 * Set only by the fallback-class constructor; className is resolved again by name on every
	 * fallback open.
	 */
	public boolean hasFallbackClass = false;
	private String className;

	protected abstract String getHandlerName();

	private boolean firstErrorPending;

	/**
	 * Class.forName also runs the class's static initialisers; only ClassNotFoundException is
	 * caught, so other errors from loading propagate out of this constructor.
	 */
	public AbstractUrlStreamHandler(String fallbackClassName)  {
		firstErrorPending = true;

		this.className = fallbackClassName;

		try {
			Class c = Class.forName(className);
			if(c != null) {
				hasFallbackClass = true;
			}
		} catch (ClassNotFoundException e) {
			 hasFallbackClass = false;
		}
	}
	public AbstractUrlStreamHandler(final String[] handlerNames) {
		CrashLogger.debug("AbstractURLStreamHandler Called");
		firstErrorPending = true;

		// Both lookups run for every name, so the two constructors may come from different
		// classes.
		for (int i = 0; i < handlerNames.length; i++) {
			Constructor foundUrlConstructor = ReflectionUtils.findConstructor(handlerNames[i], URL_PORT_PARAM_TYPES);
			if (foundUrlConstructor != null) {
				urlConstructor = foundUrlConstructor;
				urlConstructor.setAccessible(true);
			}

			Constructor foundProxyConstructor = ReflectionUtils.findConstructor(handlerNames[i], URL_PROXY_PARAM_TYPES);
			if (foundProxyConstructor != null) {
				proxyConstructor = foundProxyConstructor;
				proxyConstructor.setAccessible(true);
			}
		}

		// Both are required: if only one was found, neither is used, and because this constructor
		// never sets hasFallbackClass, every open then throws.
		if (urlConstructor == null || proxyConstructor == null) {
			CrashLogger.debug("Couldn't find suitable connection implementations");
			hasConnectionConstructors = false;
		} else {
			hasConnectionConstructors = true;
		}
	}

	@Override
	protected URLConnection openConnection(final URL u) throws IOException {
		return openWithReflection(u, null);
	}

	@Override
	protected URLConnection openConnection(final URL u, final Proxy proxy) throws IOException {
		return openWithReflection(u, proxy);
	}

	/**
	 * Throws an IOException on any failure, or when there is neither a usable constructor nor a
	 * fallback method, unless a proxy was given on the first failure.
	 */
	private URLConnection openWithReflection(final URL url, final Proxy proxy) throws IOException {
		IOException error = null;

		// Uses the abstract class's own simple name rather than the subclass's, so every message
		// starts with the same text followed by the cause's getMessage().
		final String errorMessage = "Unable to setup network statistics on a " + AbstractUrlStreamHandler.class.getSimpleName() + " connection due to ";

		if (hasConnectionConstructors) {
			try {
				// hasConnectionConstructors implies both constructors are non-null, so one of
				// these two calls always runs.
				if (proxy == null && urlConstructor != null) {
					return (URLConnection) urlConstructor.newInstance(url, getDefaultPort());
				} else if (proxy != null && proxyConstructor != null) {
					return (URLConnection) proxyConstructor.newInstance(url, getDefaultPort(), proxy);
				}
			} catch (IllegalArgumentException e) {
				new StringBuilder().append(errorMessage).append("bad arguments");
				error = new IOException(errorMessage + e.getMessage());
			} catch (InstantiationException e) {
				new StringBuilder().append(errorMessage).append("an instantiation problem");
				error = new IOException(errorMessage + e.getMessage());
			} catch (IllegalAccessException e) {
				new StringBuilder().append(errorMessage).append("security restrictions");
				error = new IOException(errorMessage + e.getMessage());
			} catch (InvocationTargetException e) {
				new StringBuilder().append(errorMessage).append("an invocation problem");
				error = new IOException(errorMessage + e.getMessage());
			}
		}
		else if (hasFallbackClass == true) {
			try {
				Class c = Class.forName(className);
				if (c != null) {
					// Use the HttpHandler superclass when the class extends it
					if (c.getSuperclass().getSimpleName().equalsIgnoreCase("HttpHandler")) {
						c = c.getSuperclass();
					}
					// Invokes the first method named openConnection, in declaration order, that takes
					// as many parameters as the arguments passed.
					Method[] methods = c.getDeclaredMethods();
					for (Method method : methods) {
						if (method.getName().equalsIgnoreCase("openConnection") && method.getParameterTypes().length == (proxy == null ? 1 : 2)) {
							method.setAccessible(true);
							// A fresh instance of c is made on every call through its no-argument
							// constructor; if no method matches, error stays null and the generic
							// exception below is thrown.
							return (proxy == null ? (URLConnection) method.invoke(c.newInstance(), url) : (URLConnection) method.invoke(c.newInstance(), url, proxy));
						}
					}
				}
			} catch (ClassNotFoundException e) {
				new StringBuilder().append(errorMessage).append("bad arguments");
				error = new IOException(errorMessage + e.getMessage());
			} catch (InvocationTargetException e) {
				new StringBuilder().append(errorMessage).append("an invocation problem");
				error = new IOException(errorMessage + e.getMessage());
			} catch (IllegalAccessException e) {
				new StringBuilder().append(errorMessage).append("security restrictions");
				error = new IOException(errorMessage + e.getMessage());
			} catch (InstantiationException e) {
				new StringBuilder().append(errorMessage).append("an instantiation problem");
				error = new IOException(errorMessage + e.getMessage());
			}
		}

		// On the first failure, log it and fall back to a plain connection when a proxy was given
		if (error != null && firstErrorPending) {
			// Only the first error is logged and given the fallback; after that, failures throw.
			firstErrorPending = false;
			CrashLogger.debug(error.getMessage());
			try {
				if (proxy != null) {
					// Only proxied calls get this retry, and it drops the proxy; an IOException
					// here is printed and the original error is thrown instead.
					return (URLConnection) (new URL(url.toExternalForm())).openConnection();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// For example, an instance made with the fallback-class constructor whose class has no
		// matching openConnection ends here with the generic message.
		throw (error != null) ? error : new IOException(errorMessage + "no usable connection implementation");
	}
}
