package net.zalvovan.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONArray;

/**
 * The SDK's requests to the auth server.
 */
public class SessionNetwork {
    /**
     * Asks the auth server which of the channel ids belong to players. The answer is
     * {resultCode, resultMessage, resultData:{count, players:[{playerId, <channel id key>}]}}.
     */
    public static void profiles(Context context, String authUrl, String deviceKey, String playerID, String channelCode, String gameCode,
            List<String> ids, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        // LinkedHashMap keeps the parameters in the order they are put when iterated.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("deviceKey", deviceKey);
        parameters.put("playerId", playerID);
        parameters.put("channelCode", channelCode);
        parameters.put("gameCode", gameCode);
        parameters.put("gameToken", gameToken);
        // The ids travel as one JSON array string, e.g. ["a","b"]; an empty list gives "[]".
        parameters.put("ids", new JSONArray(ids).toString());
        new HttpAsyncTask(authUrl, parameters, listener).execute();
    }
}
