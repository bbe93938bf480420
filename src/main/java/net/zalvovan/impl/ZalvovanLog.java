package net.zalvovan.impl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.impl.log.LogManager;

/**
 * The SDK's analytics events, queued as game logs. For the exit view, seq is the clicked game's
 * sequence, or -1 (more games), -2 (exit) and -3 (close) for its buttons.
 */
public class ZalvovanLog {
    public static void clickExitView(int seq) {
        send("clickExitView", seq);
    }

    public static void exitGame(int seq) {
        send("exitGame", seq);
    }

    public static void showExitView(int seq) {
        send("showExitView", seq);
    }

    public static void getBuddyList(int buddyCount, int appBuddyCount, Channel channel) {
        Map<String, Object> log = event("getBuddyList");
        log.put("buddyCount", buddyCount);
        log.put("appBuddyCount", appBuddyCount);
        // Logs the channel's code, not its enum name; a null channel throws here.
        log.put("channel", channel.getChannelCode());
        LogManager.getInstance().addGameLogData(log);
    }

    private static void send(String name, int seq) {
        Map<String, Object> log = event(name);
        log.put("seq", seq);
        LogManager.getInstance().addGameLogData(log);
    }

    private static Map<String, Object> event(String name) {
        // Each event gets a fresh map, since the queue keeps this map itself rather than a copy.
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("event", name);
        return log;
    }
}
