/*
 * Runs the regist and verify requests on one two-thread pool that both share. Each send method
 * builds a fresh request, fills its form fields, and returns whatever the request's send reports
 * about handing the job to the pool.
 */
package net.zalvovan.m.billing.raven.network;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.network.request.RegistRequest;
import net.zalvovan.m.billing.raven.network.request.VerifyRequest;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * Sends the pay flow's requests on its own workers. Call from a thread with a Looper: each answer
 * is handed back on the calling thread.
 */
public class Network {
	/**
	 * Two threads at most; the unbounded queue holds further requests, so they wait rather than
	 * being rejected.
	 */
	private final ThreadPoolExecutor jobExecutor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public Network() {
		// Lets idle threads end after the 30-second keep-alive, so an unused pool keeps no
		// threads.
		jobExecutor.allowCoreThreadTimeOut(true);
	}

	public boolean sendRegist(String url, String itemId, TransactionData transactionData, OnRegistCallback callback) {
		RegistRequest request = new RegistRequest(url, callback);
		request.setParameters(itemId, transactionData);
		return request.send(jobExecutor);
	}

	public boolean sendVerify(String url, String applicationId, TransactionData transactionData, String purchasesJson, OnVerifyCallback callback) {
		VerifyRequest request = new VerifyRequest(url, callback);
		request.setParameters(applicationId, transactionData, purchasesJson);
		return request.send(jobExecutor);
	}
}
