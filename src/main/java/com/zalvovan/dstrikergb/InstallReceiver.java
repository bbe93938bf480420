/*
 * Passes the same context and intent to five receivers in turn, each a new instance made only for
 * this call, so they see the broadcast in the order listed.
 */
package com.zalvovan.dstrikergb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Forwards the install referrer broadcast to each SDK's own receiver.
public class InstallReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    Log.i("Receiver", "InstallReceiver.onReceive");
	    new net.zalvovan.analytics.ReferralReceiver().onReceive(context, intent);
	    new com.growmobile.GrowMobileInstallReceiver().onReceive(context, intent);
	    new com.mobileapptracker.Tracker().onReceive(context, intent);
	    new kr.co.cashslide.ReferrerReceiver().onReceive(context, intent);
	    new com.igaworks.IgawReceiver().onReceive(context, intent);
	}
}
