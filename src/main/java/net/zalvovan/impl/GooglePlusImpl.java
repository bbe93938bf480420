/*
 * Wraps Google Play services sign-in for the Plus channel in one process-wide instance. signIn
 * checks the SDK, the activity and Play services availability, may ask for GET_ACCOUNTS, then
 * builds and connects a GoogleApiClient whose callbacks report through the stored SignInCallback.
 * The host must forward onActivityResult and onRequestPermissionsResult here, because resolution
 * and permission flows resume from them using the activity and callback saved by the last signIn
 * that passed its checks. Once a client is connected, requestMyProfile reads the current person,
 * and requestFriends loads visible people and asks the auth server, via requestProfiles, which of
 * them have player IDs. Token fetching and clearing run on the session thread pool and share the
 * accessToken field.
 */
package net.zalvovan.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.GooglePlus;
import net.zalvovan.Kakao;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusImpl
{
    private static final String TAG = GooglePlusImpl.class.getName();

    /**
     * This field is rebuilt on every non-early-return signIn call, which disconnects the old
     * client. Anything that kept a reference from getGooglePlusClient keeps the old client.
     */
    private GoogleApiClient googleAPIClient = null;
    /**
     * Saved by signIn once its checks pass, so onRequestPermissionsResult can rerun signIn with
     * the same activity; signOut does not clear it.
     */
    private Activity activity = null;
    /**
     * Starts empty, not null. clearToken resets it to empty, and getAccessToken sets it only from
     * a fetch that returned a token; a failed fetch is reported as an error.
     */
    private String accessToken = "";
    /**
     * Callback of the last signIn that passed its checks; onActivityResult and
     * onRequestPermissionsResult report through it, and it stays set after a result is delivered.
     */
    private SignInCallback signInCallback = null;
    /**
     * Bundle handed to onConnected of the current client; null until the first connection, and not
     * reset by signOut or by a new signIn.
     */
    private Bundle connectionHint = null;

    /**
     * Request code passed to startResolutionForResult; onActivityResult returns at once for any
     * other code.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 20140709;
    public static final int REQUEST_CODE_HINT = 20151109;
    /**
     * Request code for the GET_ACCOUNTS permission request; onRequestPermissionsResult acts only
     * on this code.
     */
    public static final int REQUEST_CODE_GET_ACCOUNTS = 20151023;

    /**
     * Receives each sign-in outcome. On failures userID and accessToken are null, and on an auto
     * sign-in success accessToken is null because no token is fetched.
     */
    public interface SignInCallback {
        public void onSignIn(Result result, String userID, String accessToken);
    }

    /**
     * signOut reports success through onSignOut in both of its branches, whether or not a client
     * was connected.
     */
    public interface SignOutListener extends Kakao.ResponseListener {
        public void onSignOut(Result result);
    }

    /**
     * Can be null before the first signIn that gets past its checks, and is replaced by each later
     * one.
     */
    public GoogleApiClient getGooglePlusClient() { return googleAPIClient; }
    public Bundle getConnectionHint() { return connectionHint; }

    /**
     * Checks run in order: Play services availability, a stored GooglePlus channel ID, a non-null
     * client, then a connected client. The first failure goes straight to the listener on the
     * calling thread. On success the client's current person is wrapped in a profile stamped with
     * the session's player ID.
     */
    public void requestMyProfile(Context context, final GooglePlus.RequestMyProfileListener getUserCallback)
    {
        Log.v(TAG, "requestMyProfile");

        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(ConnectionResult.SUCCESS != isGooglePlayServicesAvailable) {
            Log.e(TAG, "isGooglePlayServicesAvailable : " + isGooglePlayServicesAvailable);
            GooglePlayServicesUtil.showErrorNotification(isGooglePlayServicesAvailable, context);

            // The text lists a few Play services status codes ahead of the actual one, and the
            // Result uses the GOOGLEPLUS_DOMAIN form with that status as its code.
            String isGooglePlayServicesNotAvailableMessage = "SERVICE_MISSING 1\nSERVICE_VERSION_UPDATE_REQUIRED 2\nSERVICE_DISABLED 3\nSERVICE_INVALID 9\nGooglePlayServices is not available : " + isGooglePlayServicesAvailable;
            Result result = new Result("GOOGLEPLUS_DOMAIN", isGooglePlayServicesAvailable, isGooglePlayServicesNotAvailableMessage);
            getUserCallback.onReceived(result, null);
            return;
        }

        // The session's stored channel ID is what marks the user as signed in; null or empty ends
        // with 196609.
        final String googlePlusID = SessionImpl.getInstance().getChannelID(Channel.GooglePlus);
        if (googlePlusID == null || googlePlusID.length() == 0) {
            Log.d(TAG, "googlePlus is not logined");
            Result result = new Result(196609, "googlePlus is not logined");
            getUserCallback.onReceived(result, null);
            return;
        }

        if (null == googleAPIClient) {
            Log.e(TAG, "googleAPIClient is null");
            Result result = new Result(65538, "googleAPIClient is null");
            getUserCallback.onReceived(result, null);
            return;
        }

        boolean isConnected = googleAPIClient.isConnected();
        Log.v(TAG, "requestMyProfile. googleAPIClient isConnected :  " + isConnected);
        if(false == isConnected) {
            Log.e(TAG, "googleAPIClient is not connected");
            Result result = new Result(65538, "googleAPIClient is not connected");
            getUserCallback.onReceived(result, null);
            return;
        }

        // Read synchronously from the connected client, so no result callback is involved here.
        Person person = Plus.PeopleApi.getCurrentPerson(googleAPIClient);
        Log.v(TAG, "person : " + person);
        Result result = new Result(0, "Success");
        GooglePlus.GooglePlusProfile googlePlusProfile = new GooglePlus.GooglePlusProfile(person);
        googlePlusProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
        getUserCallback.onReceived(result, googlePlusProfile);
    }

    /**
     * Runs the same precondition checks as requestMyProfile. After the first check, failures go
     * through responseRequestFriends, so they reach the listener on the UI thread when the session
     * has an activity. The visible people then load asynchronously, and the callback either hands
     * them to requestProfiles or answers directly.
     */
    public void requestFriends(Context context, final GooglePlus.RequestFriendsListener requestFriendsListener)
    {
        Log.v(TAG, "requestFriends");

        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(ConnectionResult.SUCCESS!= isGooglePlayServicesAvailable)
        {
            Log.e(TAG, "isGooglePlayServicesAvailable : " + isGooglePlayServicesAvailable);
            GooglePlayServicesUtil.showErrorNotification(isGooglePlayServicesAvailable, context);

            String isGooglePlayServicesNotAvailableMessage = "SERVICE_MISSING 1\nSERVICE_VERSION_UPDATE_REQUIRED 2\nSERVICE_DISABLED 3\nSERVICE_INVALID 9\nGooglePlayServices is not available : " + isGooglePlayServicesAvailable;
            Result result = new Result("GOOGLEPLUS_DOMAIN", isGooglePlayServicesAvailable, isGooglePlayServicesNotAvailableMessage);
            // This first failure is delivered directly on the calling thread, unlike the failures
            // below.
            requestFriendsListener.onReceived(result, null, null);
            return;
        }

        String googlePlusID = SessionImpl.getInstance().getChannelID(Channel.GooglePlus);
        if(googlePlusID == null || googlePlusID.length() == 0) {
            Log.e(TAG, "googlePlus is not logined");
            Result result = new Result(196609, "googlePlus is not logined");
            responseRequestFriends(requestFriendsListener, result, null, null);
            return;
        }

        if (null == googleAPIClient || false == googleAPIClient.isConnected()) {
            Log.e(TAG, "googleAPIClient null or not connected");
            Result result = new Result(65538, "googleAPIClient null or not connected");
            responseRequestFriends(requestFriendsListener, result, null, null);
            return;
        }

        // A null page token requests the first page only; the result arrives later in onResult.
        PendingResult<People.LoadPeopleResult> peopleResult = Plus.PeopleApi.loadVisible(googleAPIClient, 1, null);
        peopleResult.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult peopleData) {
                if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                    List<GooglePlus.GooglePlusProfile> buddyList = new ArrayList<GooglePlus.GooglePlusProfile>();
                    PersonBuffer personBuffer = peopleData.getPersonBuffer();
                    // The finally block closes the buffer even if building a profile throws
                    // partway through the loop.
                    try {
                        int count = personBuffer.getCount();
                        for (int i = 0; i < count; i++) {
                            Person person = personBuffer.get(i);
                            GooglePlus.GooglePlusProfile googlePlusProfile = new GooglePlus.GooglePlusProfile(person);
                            buddyList.add(googlePlusProfile);

                            String displayName = personBuffer.get(i).getDisplayName();
                            Log.v(TAG, i + "th displayName: " + displayName);
                        }
                    }
                    finally {
                        personBuffer.close();
                    }

                    // An empty list skips the server call and answers success with two empty
                    // lists.
                    if (0 != buddyList.size()) {
                        // Keyed by Plus ID, so two people with the same ID leave only the last
                        // profile. The keys become the ID list sent to the server.
                        Map<String, GooglePlus.GooglePlusProfile> profileMap = new HashMap<String, GooglePlus.GooglePlusProfile>();
                        for (GooglePlus.GooglePlusProfile googlePlusProfile : buddyList) {
                            String googlePlusID = googlePlusProfile.getGooglePlusID();
                            profileMap.put(googlePlusID, googlePlusProfile);
                        }
                        requestProfiles(profileMap, requestFriendsListener);
                    } else {
                        Result result = new Result(0, "Success");
                        List<GooglePlus.GooglePlusProfile> appBuddyList = new ArrayList<GooglePlus.GooglePlusProfile>();
                        responseRequestFriends(requestFriendsListener, result, buddyList, appBuddyList);
                    }
                } else {
                    // A failed load still answers with two empty lists rather than null, unlike
                    // the precondition failures.
                    String errorMessage = "Error requesting visible circles: " + peopleData.getStatus();
                    Log.e(TAG, errorMessage);

                    Result result = new Result(65538, errorMessage);
                    responseRequestFriends(requestFriendsListener, result, new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
                }
            }
        });
    }

    /**
     * Runs on the session thread pool because GoogleAuthUtil.clearToken blocks. The field is read
     * when the task runs, not when it is queued, and it is reset to empty only when the call
     * returns without an exception.
     */
    private void clearToken(final Activity activity)
    {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleAuthUtil.clearToken(activity, accessToken);
                    accessToken = "";
                } catch (UserRecoverableNotifiedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the thread pool because the token call blocks, and the callback is invoked on that
     * pool thread, not the UI thread. The account name comes from the connected client, and an
     * empty name ends with 65538 before any token call is made.
     */
    private void getAccessToken(final Activity activity, final String userID, final SignInCallback signInCallback)
    {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    String accountName = Plus.AccountApi.getAccountName(googleAPIClient);
                    if(TextUtils.isEmpty(accountName)) {
                        // No account name: targetSdkVersion is lower than 23
                        // and the user has denied GET_ACCOUNTS through the app settings.
                        Log.w(TAG,"You are setted \"targetSdkVersion\" less than 23. and user changed GET_ACCOUNTS permission denied.");

                        Result result = new Result(65538, "try to get accountName. but null or empty");
                        signInCallback.onSignIn(result, null, null);
                        return;
                    }

                    // One oauth2: scope string that requests both Plus scopes in a single token.
                    String callToken = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";
                    // The notification variant reports a user-recoverable problem as a system
                    // notification and throws UserRecoverableNotifiedException, which is caught
                    // below.
                    token = GoogleAuthUtil.getTokenWithNotification(activity, accountName, callToken, null);
                    Log.d(TAG, "channelToken received");
                } catch (UserRecoverableNotifiedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                }

                // After an exception the token is still null, so the sign-in ends in an error.
                if (token == null) {
                    Result result = new Result(65538, "GooglePlus service error. accessToken is  null");
                    signInCallback.onSignIn(result, null, null);
                } else {
                    // Only a non-null token is stored, and that same value goes to the callback
                    // together with the user ID.
                    accessToken = token;
                    Result result = new Result(0, "Success");
                    signInCallback.onSignIn(result, userID, accessToken);
                }
            }
        });
    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, so exactly
     * one instance is created and only when first needed.
     */
    private static class GooglePlusImplHolder {
        static final GooglePlusImpl mInstance = new GooglePlusImpl();
    }

    public static GooglePlusImpl getInstance()
    {
        return GooglePlusImplHolder.mInstance;

    }

    private static final String META_DATA_GOOGLE_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";
    /**
     * Reads the application's manifest meta-data and returns true only for a non-empty value under
     * the Games app ID key. Any exception, including the null metaData of an app with no
     * meta-data, is logged and yields false.
     */
    private boolean isContainsGoogleGamesAppId(Context context)
    {
        Log.v(TAG, "isContainsGoogleGamesAppId. start");
        ApplicationInfo ai = null;
        boolean returnValue = false;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String googleGamesAppID = ai.metaData.getString(META_DATA_GOOGLE_GAMES_APP_ID);
            if(false == TextUtils.isEmpty(googleGamesAppID)) {
                Log.v(TAG, "googleGamesAppID : " + googleGamesAppID);
                returnValue = true;
            } else {
                Log.v(TAG, "Not found " + META_DATA_GOOGLE_GAMES_APP_ID);
            }
        } catch (Exception e) {
            String errorMessage = "Try to check metaData("+ META_DATA_GOOGLE_GAMES_APP_ID +") at AndroidManifest.xml.";
            errorMessage += "\nbut error : " + e.getMessage();
            Log.e(TAG, errorMessage);
        }

        Log.v(TAG, "returnValue : " + returnValue + "\nisContainsGoogleGamesAppId. end");
        return returnValue;
    }

    /**
     * Validates the SDK, the activity and Play services, and reports failures to the given
     * callback without storing it. It then stores the activity and callback, may detour through a
     * permission request, and replaces any existing client with a new one that it connects. The
     * outcome arrives in onConnected or onConnectionFailed.
     */
    public void signIn(final Activity activity, final boolean isAutoSignIn, final SignInCallback signInCallback)
    {
        boolean isExistGooglePlusSDK = Utils.checkSDK(Channel.GooglePlus);
        if(false == isExistGooglePlusSDK) {
            Result result = new Result(196611, "GooglePlus SDK is not included.");
            signInCallback.onSignIn(result, null, null);
            return;
        }

        if(null == activity) {
            Result result = new Result(196610, "Activity is null");

            signInCallback.onSignIn(result, null, null);
            return;
        }

        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if(ConnectionResult.SUCCESS != isGooglePlayServicesAvailable) {
            Log.e(TAG, "isGooglePlayServicesAvailable : " + isGooglePlayServicesAvailable);
            GooglePlayServicesUtil.showErrorNotification(isGooglePlayServicesAvailable, activity);

            String isGooglePlayServicesNotAvailableMessage = "SERVICE_MISSING 1\nSERVICE_VERSION_UPDATE_REQUIRED 2\nSERVICE_DISABLED 3\nSERVICE_INVALID 9\nGooglePlayServices is not available : " + isGooglePlayServicesAvailable;
            Result result = new Result("GOOGLEPLUS_DOMAIN", isGooglePlayServicesAvailable, isGooglePlayServicesNotAvailableMessage);

            signInCallback.onSignIn(result, null, null);
            return;
        }

        // Stored before the permission check so that onRequestPermissionsResult and
        // onActivityResult can resume this sign-in.
        this.signInCallback = signInCallback;
        this.activity = activity;

        // Only an interactive sign-in checks GET_ACCOUNTS; an auto sign-in goes straight to
        // building the client.
        if(false == isAutoSignIn) {
            final String permission = Manifest.permission.GET_ACCOUNTS;
            if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permission)) {
                // When the system reports that a rationale is due, a short toast with the app's
                // rationale string is posted before the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = activity.getApplicationContext();
                            String permissionRationale = context.getString(Utils.getStringId(context, "nm_account_permission_rationale"));
                            Toast.makeText(context, permissionRationale, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // signIn stops here. The answer comes back through onRequestPermissionsResult with
                // REQUEST_CODE_GET_ACCOUNTS, which calls signIn again when the permission is
                // granted.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_GET_ACCOUNTS);
                return;
            }
        }

        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                // This checks the googleAPIClient field rather than the client that connected, so
                // if a later signIn has already replaced the client, the outcome depends on the
                // newer one.
                Log.d(TAG, "GooglePlus connected");
                GooglePlusImpl.this.connectionHint = connectionHint;
                Log.d(TAG, "set connectionHint : " + connectionHint);

                if (null != googleAPIClient && true == googleAPIClient.isConnected()) {
                    Person person = Plus.PeopleApi.getCurrentPerson(googleAPIClient);
                    Log.v(TAG, "person  : " + person);

                    // A null person is reported as a service error with 65538.
                    if (null != person) {
                        final String googlePlusID = person.getId();

                        // Auto sign-in reports the ID with a null token, while interactive sign-in
                        // fetches a token first on the thread pool.
                        if (true == isAutoSignIn) {
                            Result result = new Result(0, "Success");
                            signInCallback.onSignIn(result, googlePlusID, null);
                        } else {
                            getAccessToken(activity, googlePlusID, signInCallback);
                        }
                    } else {
                        Log.e(TAG, "check https://console.developers.google.com\nGoogle Developers Console - APIS & AUTH - APIS - Google+ Domains API - ON");
                        Result result = new Result(65538, "GooglePlus service error. user info is  null");
                        signInCallback.onSignIn(result, null, null);
                    }
                } else {
                    Log.e(TAG, "googleAPIClient null or not connected. Are you call connectToChannel API? maybe try to googlePlus autoSignIn. but googleAPIClient is modified");
                    Result result = new Result(65538, "googleAPIClient null or not connected");
                    signInCallback.onSignIn(result, null, null);
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // A suspension is only logged; no callback runs and nothing reconnects here.
                Log.d(TAG, "GooglePlus connection is suspended : " + cause);
            }
        };

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                Log.d(TAG, "GooglePlus connection failed. request connect " + result);
                // With a resolution, an auto sign-in fails with the connection error code. An
                // interactive sign-in launches the resolution UI, whose outcome returns through
                // onActivityResult with REQUEST_CODE_RESOLVE_ERR.
                if (result.hasResolution()) {
                    Log.d(TAG, "result : " + result);
                    if (true == isAutoSignIn) {
                        String errorMessage = "GooglePlus connection failed. see https://developers.google.com/android/reference/com/google/android/gms/common/ConnectionResult";
                        Result nmResult = new Result("GOOGLEPLUS_DOMAIN", result.getErrorCode(), errorMessage);
                        signInCallback.onSignIn(nmResult, null, null);
                    } else {
                        try {
                            result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();

                            /**
                             * Resolution could not be started; connect again.
                             */
                            googleAPIClient.connect();
                        }
                    }
                } else {
                    // Without a resolution the connection error code is not passed on; a generic
                    // 65538 is reported.
                    Result nmResult = new Result(65538, "GooglePlus connection failed.");
                    signInCallback.onSignIn(nmResult, null, null);
                }
            }
        };

        // The old client is disconnected before it is dropped.
        if(null != googleAPIClient) {
            googleAPIClient.disconnect();
            googleAPIClient = null;
        }

        // The Plus API and login scope are always added; Games and Drive are added below only when
        // configured.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);

        boolean isContainsGoogleGamesAppId = isContainsGoogleGamesAppId(activity.getApplicationContext());
        // Games is added only when the manifest carries a non-empty Games app ID.
        if (true == isContainsGoogleGamesAppId) {
            Log.d(TAG, "addScope&Api : Games.SCOPE_PLUS_LOGIN, Games.API");
            builder.addScope(Games.SCOPE_GAMES).addApi(Games.API);
        }

        // Access to the Drive app folder depends on the static GooglePlus flag.
        if (true == GooglePlus.IS_INCLUDE_DRIVE_API) {
            Log.d(TAG, "addScope&Api : Drive.SCOPE_APPFOLDER, Drive.API");
            builder.addScope(Drive.SCOPE_APPFOLDER).addApi(Drive.API);
        }

        // connect returns at once, and the results come through the two callbacks above.
        googleAPIClient = builder.build();
        googleAPIClient.connect();
    }

    public void signOut(final SignOutListener signOutListener)
    {
        if (null != googleAPIClient && true == googleAPIClient.isConnected()) {
            // The default account can only be cleared through a connected client, so this must
            // come before disconnect.
            Plus.AccountApi.clearDefaultAccount(googleAPIClient);
            googleAPIClient.disconnect();

            if(null != signOutListener) {
                Result result = new Result(0, "Success");
                signOutListener.onSignOut(result);
            }

            // The token is cleared with the session's activity, not the one stored by signIn.
            // Clearing is asynchronous, so the listener has already been told of success before it
            // runs.
            Activity activity = SessionImpl.getInstance().getActivity();
            clearToken(activity);
        } else {
            Log.d(TAG, "GooglePlus not connected");

            if(null != signOutListener) {
                Result result = new Result(0, "Success");
                signOutListener.onSignOut(result);
            }
        }
    }

    /**
     * Handles only the REQUEST_CODE_RESOLVE_ERR result. Cancel maps to 131073. Any code other than
     * OK or CANCELED is passed through as a GOOGLEPLUS_DOMAIN error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult. resultCode : " + resultCode);
        if (REQUEST_CODE_RESOLVE_ERR != requestCode) {
            return;
        }

        if(Activity.RESULT_CANCELED == resultCode) {
            String cancelReason = "Try googlePlus login, but user canceled.";
            Log.d(TAG, cancelReason);

            if (signInCallback != null) {
                Result canceledResult = new Result(131073, cancelReason);
                signInCallback.onSignIn(canceledResult, null, null);
            }

            return;
        }

        // After a successful resolution the same client connects again, and onConnected finishes
        // the sign-in.
        if (Activity.RESULT_OK == resultCode) {
            // Without a client (none was built in this process) there is nothing to reconnect.
            if (null != googleAPIClient) {
                googleAPIClient.connect();
            }
        } else {
            // Any code other than OK or CANCELED is reported with a text that lists the Games
            // activity result codes.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html");
            stringBuffer.append("\n\nRESULT_APP_MISCONFIGURED(10004 (0x00002714))\nResult code sent back to the calling Activity when the game is not properly configured to access the Games service. Developers should check the logs for more details.");
            stringBuffer.append("\nRESULT_LICENSE_FAILED(10003 (0x00002713))\nResult code sent back to the calling Activity when the game is not licensed to the user.");
            stringBuffer.append("\nRESULT_NETWORK_FAILURE(10006 (0x00002716))\nResult code sent back to the calling Activity when the server request resulted in a network error.");
            stringBuffer.append("\nRESULT_RECONNECT_REQUIRED(10001 (0x00002711))\nResult code sent back to the calling Activity when a reconnect is required.");
            stringBuffer.append("\n\nThe GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue. Further calls to the service using the current connection are unlikely to succeed.");
            stringBuffer.append("\nRESULT_SIGN_IN_FAILED(10002 (0x00002712))\nResult code sent back to the calling Activity when the server request resulted in a network error.");
            Log.e(TAG, stringBuffer.toString());

            if (signInCallback != null) {
                Result result = new Result("GOOGLEPLUS_DOMAIN", resultCode, stringBuffer.toString());
                signInCallback.onSignIn(result, null, null);
            }
        }
    }

    /**
     * Posts the listener call to the UI thread of the session's activity when there is one;
     * otherwise it calls the listener on the current thread.
     */
    private void responseRequestFriends(final GooglePlus.RequestFriendsListener listener, final Result result, final List<GooglePlus.GooglePlusProfile> appBuddyList, final List<GooglePlus.GooglePlusProfile> buddyList)
    {
        Activity activity = SessionImpl.getInstance().getActivity();
        if(null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, appBuddyList, buddyList);
                }
            });
        } else {
            Log.w(TAG, "activity is null");
            listener.onReceived(result, appBuddyList, buddyList);
        }
    }

    /**
     * Sends the Plus IDs to the auth server and splits the profiles by whether the server returns
     * a player ID for them. Matched profiles take that player ID and go to appBuddyList, and the
     * rest go to buddyList. Every outcome is delivered through responseRequestFriends.
     */
    private void requestProfiles(final Map<String, GooglePlus.GooglePlusProfile> profileMap, final GooglePlus.RequestFriendsListener requestFriendsListener)
    {
        SessionImpl sessionImpl = SessionImpl.getInstance();

        Activity activity = sessionImpl.getActivity();
        String authUrl = sessionImpl.getUrl("authUrl");
        String deviceKey = sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String channelCode = Channel.GooglePlus.getChannelCode();
        String gameCode = Configuration.getGameCode();
        String gameToken = sessionImpl.getGameToken();
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if(true == result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing resultCode defaults to -1, so only an explicit 200 counts as
                        // success. A missing resultMessage throws and ends in the JSON branch with
                        // 196613.
                        int resultCode = jsonObject.optInt("resultCode", -1);
                        String resultMessage = jsonObject.getString("resultMessage");

                        if (200 == resultCode) {
                            JSONObject resultJsonObject = jsonObject.getJSONObject("resultData");

                            // count is only logged; the loop below walks the players array itself.
                            int count = resultJsonObject.optInt("count", -1);
                            Log.v(TAG, "player count : " + count);

                            JSONArray playersJsonArray = resultJsonObject.getJSONArray("players");

                            List<GooglePlus.GooglePlusProfile> buddyList = new ArrayList<GooglePlus.GooglePlusProfile>();
                            final List<GooglePlus.GooglePlusProfile> appBuddyList = new ArrayList<GooglePlus.GooglePlusProfile>();

                            Map<String, String> playerIDs = new HashMap<String, String>();
                            for (int i = 0; i < playersJsonArray.length(); ++i) {
                                JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
                                String playerID = playerJsonObject.optString("playerId");
                                String googlePlusID = playerJsonObject.optString(Channel.GooglePlus.getIdKey());

                                // Entries missing either ID are skipped, since they can't be
                                // matched to a profile.
                                if(false == TextUtils.isEmpty(playerID) && false == TextUtils.isEmpty(googlePlusID)) {
                                    playerIDs.put(googlePlusID, playerID);
                                }
                            }

                            // Example: with profiles under IDs A and B and a server list mapping A
                            // to p1, the A profile gets player ID p1 and goes to appBuddyList,
                            // while B goes to buddyList.
                            for(String key : profileMap.keySet()) {
                                GooglePlus.GooglePlusProfile googlePlusProfile = profileMap.get(key);
                                if(playerIDs.containsKey(key)) {
                                    googlePlusProfile.setPlayerID(playerIDs.get(key));
                                    appBuddyList.add(googlePlusProfile);
                                    continue;
                                }
                                buddyList.add(googlePlusProfile);
                            }

                            Log.v(TAG, "googlePlusProfileList : " + appBuddyList + "\nbudyList: " + buddyList);

                            // Only the size of the unmatched list is passed on.
                            ZalvovanLog.getBuddyList(buddyList.size(), 0, Channel.GooglePlus);

                            Result friendsResult = new Result(0, "Success");

                            responseRequestFriends(requestFriendsListener, friendsResult, appBuddyList, buddyList);
                            return;
                        } else {
                            String errorMessage = "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage;
                            Result friendsResult = new Result(65538, errorMessage);
                            responseRequestFriends(requestFriendsListener, friendsResult, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result friendsResult = new Result(196613, e.getMessage());
                        responseRequestFriends(requestFriendsListener, friendsResult, null, null);
                    }
                } else {
                    // A failed HTTP result is passed on unchanged, with null lists.
                    responseRequestFriends(requestFriendsListener, result, null, null);
                }
            }
        };

        // The listener is built first, but the request is sent only when the session has an
        // activity to supply the context.
        if (null == activity) {
            responseRequestFriends(requestFriendsListener, new Result(65538, "activity is null"), null, null);
            return;
        }

        // The map keys, which are the Plus IDs, form the list the server is asked about.
        List<String> idList = new ArrayList<String>(profileMap.keySet());
        SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, playerID, channelCode, gameCode, idList, gameToken, httpAsyncTaskListener);
    }

    /**
     * Calls Play services synchronously; the IllegalStateException catch covers a call on the main
     * thread. Each listed failure is logged and yields null.
     */
    public String getAdvertisingId(Context context)
    {
        String advertisingID = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingID = adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return advertisingID;
    }

    /**
     * Acts only on REQUEST_CODE_GET_ACCOUNTS. A single granted result reruns interactive signIn
     * with the stored activity and callback. Anything else, including an empty result array from a
     * cancelled request, shows a toast and reports 196612.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (REQUEST_CODE_GET_ACCOUNTS == requestCode) {
            if (1 == grantResults.length && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                signIn(activity, false, signInCallback);
            } else {
                // permission denied
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = activity.getApplicationContext();
                            String permissionDenied = context.getString(Utils.getStringId(context, "nm_account_permission_denied"));
                            Toast.makeText(context, permissionDenied, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if (null != signInCallback) {
                    String deniedPermission = Manifest.permission.GET_ACCOUNTS;
                    Result result = new Result(196612, "Permission denied. " + deniedPermission);
                    signInCallback.onSignIn(result, null, null);
                }
            }
        }
    }
}
