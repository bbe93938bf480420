/*
 * Forwards SMS text from chosen senders to a listener. The system builds its own instance from the
 * manifest, which has no listener or senders. That instance delegates to the static live instance
 * set by the listener constructor, so senders must be added to that live instance. Multi-part
 * messages are joined before delivery.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives SMS_RECEIVED (declared in the manifest) and hands each message from a sender added with
 * addCatchSender to the listener of the live instance, the one created last with a listener.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static SmsReceiver live;

    private SmsReceiverListener listener;
    private final List<String> senders = new ArrayList<String>();

    public SmsReceiver() {
    }

    public SmsReceiver(SmsReceiverListener listener) {
        this.listener = listener;
        live = this;
    }

    public void addCatchSender(String sender) {
        senders.add(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Read once, so every check below uses the same instance.
        SmsReceiver receiver = live;

        if(receiver == null || parts == null || parts.length == 0) {
            return;
        }

        String sender = parts[0].getOriginatingAddress();
        StringBuilder message = new StringBuilder();
        for(SmsMessage part : parts) {
            message.append(part.getMessageBody());
        }

        for(String catchSender : receiver.senders) {
            // PhoneNumberUtils.compare matches numbers loosely, ignoring formatting such as
            // dashes. The first matching sender gets the message once, and the loop stops.
            if(PhoneNumberUtils.compare(catchSender, sender)) {
                receiver.listener.onReceive(sender, message.toString());
                return;
            }
        }
    }
}
