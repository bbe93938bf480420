package com.solnonia.login;

import android.os.Bundle;

import com.solnonia.login.constant.Behavior;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

/**
 * A form POST of its parameters to the url plus the behavior's path, sent through the core's
 * HttpAsyncTask on a worker thread; the callback is called once, on that thread.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response, Behavior behavior);
	}

	private final String url;
	private final Behavior behavior;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(String url, Behavior behavior, Callback callback) {
		this.url = url;
		this.behavior = behavior;
		this.callback = callback;
	}

	public static Request newPostRequest(TWMSession session, String url, Behavior behavior, Callback callback) {
		return new Request(url, behavior, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void startRequest() {
		Map<String, String> form = new HashMap<String, String>();
		for (String key : parameters.keySet())
			form.put(key, String.valueOf(parameters.get(key)));
		new HttpAsyncTask(url + behavior.getPath(), form, new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				callback.onCompleted(new Response(result.isSuccess() ? null : result, response), behavior);
			}
		}).execute();
	}
}
