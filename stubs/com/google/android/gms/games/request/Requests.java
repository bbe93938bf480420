/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the gift and wish requests API.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Requests {
    public interface LoadRequestsResult extends Result {
        GameRequestBuffer getRequests(int type);
    }

    public interface UpdateRequestsResult extends Result {
        Set<String> getRequestIds();

        int getRequestOutcome(String requestId);
    }

    public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
        return new ArrayList<GameRequest>();
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetimeDays, Bitmap icon, String description) {
        return new Intent("com.google.android.gms.games.SHOW_SEND_REQUEST");
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_REQUEST_INBOX");
    }

    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, int types, int sort) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
