/*
 * Callback that SmsReceiver calls with the sender's address and joined message body.
 */
package net.zalvovan.m.billing.neptune.helper;

public interface SmsReceiverListener {
    void onReceive(String sender, String message);
}
