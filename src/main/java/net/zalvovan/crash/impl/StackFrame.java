/*
 * Copies a StackTraceElement's class name, formatted by CrashLogger.formatClassName, plus its
 * method name and line number.
 */
package net.zalvovan.crash.impl;

class StackFrame {

	String className;
	String methodName;
	int lineNumber;

	StackFrame(StackTraceElement stackTraceElement) {
		this.className = CrashLogger.formatClassName(stackTraceElement.getClassName());
		this.methodName = stackTraceElement.getMethodName();
		this.lineNumber = stackTraceElement.getLineNumber();
	}
}
