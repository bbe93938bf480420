package net.zalvovan.impl.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.Log;

/**
 * Queues the game logs that the SDK and its plug-ins hand in, oldest first.
 */
public class LogManager {
    private static final String TAG = LogManager.class.getName();
    private static final LogManager instance = new LogManager();

    /**
     * Only touched inside synchronized methods, under this instance's lock.
     */
    private final List<Map<String, Object>> gameLogs = new ArrayList<Map<String, Object>>();

    public static LogManager getInstance() {
        return instance;
    }

    public synchronized void addGameLogData(Map<String, Object> gameLogData) {
        gameLogs.add(gameLogData);
        Log.d(TAG, "game log " + gameLogData);
    }

    /** The queued game logs, oldest first. */
    public synchronized List<Map<String, Object>> getGameLogData() {
        // A copy, so callers can iterate it while other threads add logs; the maps in it are
        // shared.
        return new ArrayList<Map<String, Object>>(gameLogs);
    }
}
