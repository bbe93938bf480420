/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the gift and wish requests API.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.PlayServices;

/**
 * Every call acts on the in-memory inbox in standin.PlayServices at call time, and each result it
 * returns carries a success status. Unlike the real service, loadRequests ignores direction and
 * sort and lists the inbox in insertion order. getSendIntent ignores the request details it is
 * given. The inbox screen's answer is read as ids that are looked up in that inbox, so requests
 * already accepted drop out.
 */
public class Requests {
    public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
    public static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;

    public interface LoadRequestsResult extends Result {
        GameRequestBuffer getRequests(int type);

        void release();
    }

    public interface UpdateRequestsResult extends Result {
        Set<String> getRequestIds();

        int getRequestOutcome(String requestId);
    }

    /** The inbox requests that the inbox screen's answer names. */
    public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
        ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
        String[] requestIds = response.getStringArrayExtra("requests");
        for (int i = 0; requestIds != null && i < requestIds.length; i++) {
            if (PlayServices.inbox.containsKey(requestIds[i]))
                requests.add(PlayServices.inbox.get(requestIds[i]));
        }
        return requests;
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetimeDays, Bitmap icon, String description) {
        PlayServices.check(client, Games.API);
        return new Intent("com.google.android.gms.games.SHOW_SEND_REQUEST");
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        PlayServices.check(client, Games.API);
        return new Intent("com.google.android.gms.games.SHOW_REQUEST_INBOX");
    }

    /** The inbox requests of the asked types (a mask of the type values). */
    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, final int types, int sort) {
        PlayServices.check(client, Games.API);
        final List<GameRequest> inbox = new ArrayList<GameRequest>(PlayServices.inbox.values());
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public GameRequestBuffer getRequests(int type) {
                List<GameRequest> requests = new ArrayList<GameRequest>();
                for (GameRequest request : inbox) {
                    if (request.getType() == type && (types & type) != 0)
                        requests.add(request);
                }
                return new GameRequestBuffer(requests);
            }

            @Override
            public void release() {
                inbox.clear();
            }
        });
    }

    /** Accepts each request still in the inbox, taking it out; any other fails. */
    public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        PlayServices.check(client, Games.API);
        final Map<String, Integer> outcomes = new HashMap<String, Integer>();
        for (String requestId : requestIds) {
            boolean accepted = PlayServices.inbox.remove(requestId) != null;
            outcomes.put(requestId, accepted ? REQUEST_UPDATE_OUTCOME_SUCCESS : REQUEST_UPDATE_OUTCOME_FAIL);
        }
        return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public Set<String> getRequestIds() {
                return outcomes.keySet();
            }

            @Override
            public int getRequestOutcome(String requestId) {
                return outcomes.get(requestId);
            }
        });
    }
}
