/*
 * Bridges the game to Google Play Games services through a GoogleApiClient held by GooglePlus,
 * which this class reads but never connects. The host builds it with an Activity and calls setup
 * once to register the GooglePlayHelperListener. It keeps mActivity current through onStart and
 * onStop, because the display methods open screens with startActivityForResult on it. Those
 * screens report back through onActivityResult, which routes each result by request code either to
 * a listener failure callback or, for the gift inbox, to handleRequests. Received gifts wait in
 * theRequests until one of the accept methods runs, and asynchronous Games results reach the game
 * through mListener.
 */
package com.zalvovan.dstrikergb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.Plus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import net.zalvovan.Channel;
import net.zalvovan.GooglePlus;
import net.zalvovan.impl.SessionDataManager;

/**
 * It is registered as a quest listener in onConnected and NotifyConnectGooglePlay, which is how
 * onQuestCompleted gets called.
 */
public class GooglePlayHelper  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,QuestUpdateListener 
{
	private static final String TAG = "GooglePlayHelper";
	/**
	 * This stays null until setup runs, and the listener callbacks in this class dereference it,
	 * so setup must come before any method that reports results.
	 */
	GooglePlayHelperListener mListener = null;
	/**
	 * Every startActivityForResult call uses this activity; onStop nulls it and onStart replaces
	 * it, so the UI methods belong between onStart and onStop.
	 */
	Activity mActivity = null;
	Context mAppContext = null;

	int mMaxAutoSignInAttempts = 3;
	static final int DEFAULT_MAX_SIGN_IN_ATTEMPTS = 3;
	/**
	 * Guards setup so that the listener and the gift icon are assigned only once.
	 */
	private boolean	mSetupDone = false;
    /**
     * onActivityResult skips its routing switch when the request code equals RC_RESOLVE.
     */
    static final int RC_RESOLVE = 9001;
    static final int RC_UNUSED = 9002;
	/**
	 * These request codes are passed to startActivityForResult, and onActivityResult matches them
	 * to decide which listener callback applies, if any.
	 */
	static final int REQUEST_ACHIEVEMENTS = 101;
	static final int REQUEST_LEADERBOARD = 102;
	static final int REQUEST_SEND_GIFT_CODE = 103;
    static final int REQUEST_SHOW_GIFT_INBOX = 104;
    static final int REQUEST_SEND_REQUEST_CODE = 105;	
    /**
     * Lifetime in days for sent gifts and wish requests, passed to getSendIntent.
     */
    private static final int DEFAULT_LIFETIME_INDAY = 7;
    
    /**
     * Decoded once in setup and reused as the icon for both the gift and the wish send screens.
     */
    private Bitmap mGiftIcon;
    
	public GooglePlayHelper(Activity act)
	{
		this.mActivity = act;
		// Keeping the application context lets signOut and onActivityResult clear session data
		// even after onStop drops the activity.
		this.mAppContext = act.getApplicationContext();
		mHandler = new Handler();
	}
	
	public static interface GooglePlayHelperListener 
	{
		public abstract void onGPSignOutFromLeaderBoardListener();
		public abstract void onGPSignInSucceededListener();
		public abstract void onGPSignInFailedListener();
		public abstract void onGPQuestCompletedListener(String rewardData_, String questName_);
		public abstract void onGPGiftCountInInboxListener(int count_);
		public abstract void onGPGiftReceiveListener(int count_);
		public abstract void onGPGiftSendFailedListener();
		public abstract void onGPGiftInBoxOpenFailedListener();
		public abstract void onGPRequestReceiveListener(int count_);
		public abstract void onGPGiftRequestFailedListener();
		public abstract void onGPGiftShowMessageBox(int type_, String name_, int count_);
	}

	/**
	 * A second call throws IllegalStateException, so a host that recreates its activity must keep
	 * this helper and route it through onStart instead.
	 */
	public void setup(GooglePlayHelperListener listener) 
	{
		if (this.mSetupDone) 
		{
			String error = "GooglePlayHelper: you cannot call GooglePlayHelper.setup() more " + "than once!";
			Log.e(TAG, error);
			throw new IllegalStateException(error);
		}

		mListener = listener;
		mSetupDone = true;
		
		mGiftIcon = BitmapFactory.decodeResource(mAppContext.getResources(),R.drawable.gift_icon);
	}
	
	// Sign-out from google
	public void signOut() 
	{
		Context ctx = mAppContext;
		if (ctx == null)
		{
			return ;
		}
		
		// Sanity check.
		GoogleApiClient googleAPIClient = getGoogleAPIClient();
		// Without a connected client the method returns at once, and the stored session is left as
		// it was.
		if (googleAPIClient == null || !googleAPIClient.isConnected()) 
		{
			return;
		}

		// Set the default session info
		SessionDataManager.setChannelID(ctx, Channel.GooglePlus, null);				
		SessionDataManager.setChannelToken(ctx, Channel.GooglePlus, null);

		// Clear the default account
		Plus.AccountApi.clearDefaultAccount(googleAPIClient);
		googleAPIClient.disconnect();
	}
	
	public void onStart(Activity act_) 
	{
	    Log.i(TAG, "onStart");
	    // Both references are refreshed here because onStop cleared mActivity.
	    this.mActivity = act_;
	    this.mAppContext = act_.getApplicationContext();
	}
	
	
	public void onStop()
	{
		Log.i(TAG, "Google:onStop");
		this.mActivity = null;
	}

	public void NotifyConnectGooglePlay()
	{
		Log.i(TAG, "NotifyConnectGooglePlay");
		try
		{
			// Registering throws IllegalStateException when the client is not connected; the catch
			// only logs it, so this call does no harm before a connection exists.
			Games.Quests.registerQuestUpdateListener(getGoogleAPIClient(),this);			
		}
		catch ( IllegalStateException e ) 
		{
			Log.i(TAG, "Exception NotifyConnectGooglePlay!");
		}
		
	}
	
	public void onConnected(Bundle connectionHint) 
	{
		Log.i(TAG, "onConnected: connected!");

		// This is the same registration as NotifyConnectGooglePlay, but without a catch, because
		// this callback runs once the client is connected.
		Games.Quests.registerQuestUpdateListener(getGoogleAPIClient(),this);	
	}
	

	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		Log.i(TAG, "onConnectionFailed");
	}
	
	Handler mHandler;
	
	public void onActivityResult(int requestCode, int responseCode,Intent intent) 
	{
		// Response code 10001 is handled as a sign-out whatever the request code: stored channel
		// data is cleared, the client is disconnected if it is connected, and the listener is
		// told.
		if( responseCode == 10001 )
		{
			Context ctx = mAppContext;
			if (ctx == null) 
			{
				return ;
			}

			// Sanity check.
			GoogleApiClient client = GooglePlus.getGoogleAPIClient();
			if (client == null) 
			{
				return;
			}
			SessionDataManager.setChannelID(ctx, net.zalvovan.Channel.GooglePlus, null);
			SessionDataManager.setChannelToken(ctx, net.zalvovan.Channel.GooglePlus, null);
			// The stored channel data is cleared even when the client is already disconnected;
			// only clearing the account and disconnecting need a connection.
			if (client.isConnected()) 
			{
				Plus.AccountApi.clearDefaultAccount(client);
				client.disconnect();
			}
			mListener.onGPSignOutFromLeaderBoardListener();
		}
		
	    // Every code other than RC_RESOLVE goes through the switch, and codes it does not list
	    // fall to default, such as the 0 used by DisplayQuest or REQUEST_ACHIEVEMENTS.
	    if (requestCode != RC_RESOLVE) 
	    {
			// check for the request code we used to start the gift UI
			switch (requestCode) 
			{
				case REQUEST_SEND_GIFT_CODE:
					// Only response code 10007 is reported as a send failure; any other outcome of
					// the send screen, including a cancel, produces no callback.
					if (responseCode == 10007) 
					{
		                mListener.onGPGiftSendFailedListener();
					}
	               break;
	            case REQUEST_SEND_REQUEST_CODE:
	                if (responseCode == 10007) 
	                {
	                    mListener.onGPGiftRequestFailedListener();
	                }
	               break;
	               
	            case REQUEST_SHOW_GIFT_INBOX:
	                // A successful inbox result carries the requests the player chose, and
	                // handleRequests stores them for the accept methods; anything else, including
	                // a missing intent, is reported as an inbox failure.
	                if (responseCode == Activity.RESULT_OK && intent != null)
	                {
	                    // open gift inbox here.
	                    handleRequests(Games.Requests.getGameRequestsFromInboxResponse(intent));
	                }
	                else
	                {
	                    // cancel or applicaion error.
	                   	mListener.onGPGiftInBoxOpenFailedListener();
	                }
	                break;
				default:
					break;
			}
			Log.i(TAG, "onActivityResult: request code not meant for us. Ignoring.");
	    }
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
		Log.i(TAG, "onConnectionSuspended, cause=" + cause);
	}

	private GoogleApiClient getGoogleAPIClient() 
	{
	    // The client is fetched from GooglePlus on every call, so a client replaced there is seen
	    // here at once.
	    return GooglePlus.getGoogleAPIClient();
	}
	
	public void DisplayAchievements()
	{
		Log.d(TAG,"DisplayAchievements");
		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getGoogleAPIClient()),REQUEST_ACHIEVEMENTS);
	}
	
	public void UnlockAchievement( String achievementID_)
	{
		Log.d(TAG,"UnlockAchievement: " +achievementID_ );		
		// With no client the unlock is dropped silently and nothing is queued for a later try;
		// SubmitScore and UpdateQuest skip in the same way.
		if( null != getGoogleAPIClient() )
		{			
			Games.Achievements.unlock(getGoogleAPIClient(), achievementID_);
		}
	}
	
	public void DisplayLeaderboard()
	{
		Log.d(TAG,"DisplayLeaderboard");
		mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGoogleAPIClient()), REQUEST_LEADERBOARD);
	}
	
	public void SubmitScore(long score_, String leaderbardID_)
	{
		Log.d(TAG,"SubmitScore:Score: " +score_ );
		if( null != getGoogleAPIClient() )
		{
			Games.Leaderboards.submitScore(getGoogleAPIClient(),leaderbardID_ ,score_);
		}
	}
	
	public void DisplayQuest()
	{
		Log.d(TAG,"DisplayQuest");
		Intent questintent = Games.Quests.getQuestsIntent(getGoogleAPIClient(), Quests.SELECT_ALL_QUESTS);
		// Request code 0 lands in the default case of onActivityResult, so closing the quest
		// screen triggers no callback.
		mActivity.startActivityForResult(questintent,0);
	}
	
	public void UpdateQuest(String eventID_, int amount_)
	{
		Log.d(TAG,"SumitEvent");
		
		Log.d(TAG,"ID: " +eventID_ );
		Log.d(TAG,"Amount: " +amount_ );
		if( null != getGoogleAPIClient() )
		{
			// Quests advance from event counts, so this increment is how game progress can later
			// lead to onQuestCompleted.
			Games.Events.increment(getGoogleAPIClient(), eventID_, amount_);
		}
	}
	   
	@Override
	public void onQuestCompleted(Quest quest_) 
	{
		Log.d(TAG,"onQuestCompleted: "+quest_.getQuestId());
		// The current milestone is claimed before the listener is called, and the claim's result
		// is not awaited.
		Games.Quests.claim(getGoogleAPIClient(), quest_.getQuestId(), quest_.getCurrentMilestone().getMilestoneId()); 
		
		// The milestone's reward data is raw bytes, decoded here as UTF-8 for the listener.
		String rewardData = new String(quest_.getCurrentMilestone().getCompletionRewardData(), Charset.forName("UTF-8")); 
		mListener.onGPQuestCompletedListener(rewardData, quest_.getName());
	}
	
	public void DisplayGift( int type_, String desc_ )
	{
		Log.d(TAG,"DisplayGift");
		showSendIntent( type_, desc_ );
	}
	
	public void DisplayGiftInbox()
	{
		Log.d(TAG,"DisplayGiftInbox");
		showInboxIntent();
	}
	
	/**
	 * type_ 1 sends a gift and 2 sends a wish request; any other value returns without opening a
	 * screen. The request code chosen here lets onActivityResult tell a failed gift send from a
	 * failed wish.
	 */
	private void showSendIntent(int type_, String desc_)
	{
	    int reqType = GameRequest.TYPE_GIFT;
	    String descString;
	    int requestCode;
	    Bitmap icon;
	    
	    switch (type_)
	    {
	    case 1:
	        reqType = GameRequest.TYPE_GIFT;
	        requestCode = REQUEST_SEND_GIFT_CODE;
	        descString = desc_;
	        icon = mGiftIcon;
	        break;
	        
	    case 2:
	        reqType = GameRequest.TYPE_WISH;
	        requestCode = REQUEST_SEND_REQUEST_CODE;
	        descString = desc_;
	        icon = mGiftIcon;
	        break;

	    default:
	        return;
	    }
	    
	    // An empty payload is sent, so a receiver learns only the request type and the sender.
	    byte[] payload = "".getBytes();
	    Intent giftintent = Games.Requests.getSendIntent(getGoogleAPIClient(),
	        reqType, payload, DEFAULT_LIFETIME_INDAY,
	        icon, descString);
	    mActivity.startActivityForResult(giftintent,requestCode);
	}
	
    private void showInboxIntent()
    {
        Intent gift_inbox = Games.Requests.getInboxIntent(getGoogleAPIClient());
        // The inbox result returns to onActivityResult under REQUEST_SHOW_GIFT_INBOX, which passes
        // the chosen requests to handleRequests.
        mActivity.startActivityForResult(gift_inbox, REQUEST_SHOW_GIFT_INBOX);
    }
    
    /**
     * Reports pending gifts plus wishes through onGPGiftCountInInboxListener. With no client, or
     * if the load throws IllegalStateException, it reports 0 at once instead.
     */
    public void UpdateRequestCounts()
    {
        Log.i(TAG,"UpdateRequestCounts");
        try
        {
            if(getGoogleAPIClient() == null)
            {
                Log.i(TAG,"GoogleAPIClient NULL");
                mListener.onGPGiftCountInInboxListener(0);
            }
            else
            {
                Log.i(TAG,"GoogleAPIClient OK");
                // The load runs asynchronously, and the count arrives later through
                // mLoadRequestsCallback, not from this method.
                PendingResult<Requests.LoadRequestsResult> prLoadRequests = Games.Requests.loadRequests(getGoogleAPIClient(),0,65535,0);
                prLoadRequests.setResultCallback(mLoadRequestsCallback);
            }
        } 
        catch (IllegalStateException e)
        {
            Log.i(TAG,"Exception GoogleAPIClient");
            mListener.onGPGiftCountInInboxListener(0);
        }
        
    }
    
    ArrayList<GameRequest> mRequests;
    /**
     * Adds the gift and wish counts: for example, 2 gifts and 1 wish report 3. A missing buffer
     * for a type counts as 0.
     */
    private final ResultCallback<Requests.LoadRequestsResult> mLoadRequestsCallback = new ResultCallback<Requests.LoadRequestsResult>()
    {
        @Override
        public void onResult(Requests.LoadRequestsResult result)
        {
            int giftCount = 0;
            int wishCount = 0;

            GameRequestBuffer buf = result.getRequests(GameRequest.TYPE_GIFT);
            if (buf != null)
                giftCount = buf.getCount();
            buf = result.getRequests(GameRequest.TYPE_WISH);
            if (buf != null)
                wishCount = buf.getCount();
            // The result is released only after both counts are read, because the buffers belong
            // to it.
            result.release();
            
            mListener.onGPGiftCountInInboxListener(giftCount+wishCount);
        }
    };
    
    /**
     * handleRequests sets this from the last inbox result and both accept methods read it, so
     * accepting must follow a successful visit to the inbox.
     */
    ArrayList<GameRequest> theRequests;
    /**
     * The int values 0 and 1 are what onGPGiftShowMessageBox receives as type_.
     */
    enum MessageBoxType
    {
        Gift(0),
        Wish(1);
        
        private final int value;
        MessageBoxType(int value_)
        {
            this.value = value_;
        }
        public int getValue()
        {
            return this.value;
        }
    }
    
    /**
     * Counts requests in order up to and including the first one that is not a gift. For gift A,
     * gift B, wish C, gift D it reports Wish, sender C and count 3. For gifts only it reports
     * Gift, the last sender and the full count. An empty list reports Gift, an empty name and 0,
     * and a null list reports nothing.
     */
    private void handleRequests(ArrayList<GameRequest> result_)
    {
        if (result_ != null)
        {
            theRequests = result_;
                        
            int nGiftcount = 0;
            MessageBoxType type_ = MessageBoxType.Gift;
            String sendName_ = "";
            for (GameRequest grq : theRequests)
            {
                sendName_ = grq.getSender().getDisplayName();
                nGiftcount++;
                
                if(GameRequest.TYPE_GIFT != grq.getType())
                {
                    type_ = MessageBoxType.Wish;
                    break;
                }
            }
            
            mListener.onGPGiftShowMessageBox(type_.getValue(),sendName_,nGiftcount);
        }
    }
    
    public void AcceptGiftRequests()
    {
        Log.i(TAG,"AcceptGiftRequests");
        acceptRequests(theRequests);
    }
    
    public void AcceptGiftRequestsWithCount(int nCount_)
    {
        Log.i(TAG,"AcceptGiftRequests");
        acceptRequestsWithCount(theRequests, nCount_);
    }
    
    /**
     * Accepts every stored request and reports accepted gifts and wishes separately through the
     * listener.
     */
    private void acceptRequests(ArrayList<GameRequest> result_)
    {
        ArrayList<String> inboxRequestIds = new ArrayList<String>();
        // Maps each sent id back to its request so the callback can read its type; any returned id
        // that was not sent is skipped.
        final HashMap<String, GameRequest> inboxRequestMap = new HashMap<String, GameRequest>();

        for (GameRequest rq : result_) {
            String requestId = rq.getRequestId();
            inboxRequestIds.add(requestId);
            inboxRequestMap.put(requestId, rq);
            Log.d(TAG, "Processing request "+requestId);
        }
        Games.Requests.acceptRequests(getGoogleAPIClient(),inboxRequestIds).setResultCallback(
                new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result) 
            {
            	int numGifts = 0;
            	int numRequests = 0;
                for (String requestId : result.getRequestIds()) 
                {
                    if (!inboxRequestMap.containsKey(requestId))
                        continue;
                    
                    // distinguish request type.
                	if (result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS) 
                	{
                		
                        int requestCount = 0;
                		switch (inboxRequestMap.get(requestId).getType()) 
                		{
                		    case GameRequest.TYPE_GIFT:
                		        requestCount = 1;
                		        numGifts += requestCount;
                		        break;
                		    case GameRequest.TYPE_WISH:
                		        requestCount = 1;
                		        numRequests += requestCount;
                		        break;
                		}
                    }
                }
                // Each listener callback fires only when its count is above zero, so a batch
                // holding only gifts never calls onGPRequestReceiveListener.
                if (numGifts != 0)
                {
                    Log.d(TAG, "Gift received: "+numGifts);
                    mListener.onGPGiftReceiveListener(numGifts);
                }
                if (numRequests != 0)
                {
                    Log.d(TAG, "Request received: "+numRequests);
                    mListener.onGPRequestReceiveListener(numRequests);
                }
            }
        });
    }        
    
    
    /**
     * Accepts at most the first nCount_ requests, and a count of zero or less does nothing. The
     * counter rises before the check, so with nCount_ 2 and five requests the first two are added
     * and the loop stops when the counter reaches 3.
     */
    private void acceptRequestsWithCount(ArrayList<GameRequest> result_, int nCount_)
    {
        if (0 < nCount_)
        {
            ArrayList<String> inboxRequestIds = new ArrayList<String>();
            final HashMap<String, GameRequest> inboxRequestMap = new HashMap<String, GameRequest>();

            int nCount = 0;
            for (GameRequest rq : result_) {
                nCount++;
                
                if(nCount_ <= nCount-1)
                {
                    break;
                }
                
                String requestId = rq.getRequestId();
                inboxRequestIds.add(requestId);
                inboxRequestMap.put(requestId, rq);
                Log.d(TAG, "Processing request "+requestId);
            }
            // The callback counts outcomes exactly as the one in acceptRequests does.
            Games.Requests.acceptRequests(getGoogleAPIClient(),inboxRequestIds).setResultCallback(
                    new ResultCallback<Requests.UpdateRequestsResult>() {
                @Override
                public void onResult(Requests.UpdateRequestsResult result) 
                {
                    int numGifts = 0;
                    int numRequests = 0;
                    for (String requestId : result.getRequestIds()) 
                    {
                        if (!inboxRequestMap.containsKey(requestId))
                            continue;
                        
                        // distinguish request type.
                        if (result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS) 
                        {
                            
                            int requestCount = 0;
                            switch (inboxRequestMap.get(requestId).getType()) 
                            {
                                case GameRequest.TYPE_GIFT:
                                    requestCount = 1;
                                    numGifts += requestCount;
                                    break;
                                case GameRequest.TYPE_WISH:
                                    requestCount = 1;
                                    numRequests += requestCount;
                                    break;
                            }
                        }
                    }
                    if (numGifts != 0)
                    {
                        Log.d(TAG, "Gift received: "+numGifts);
                        mListener.onGPGiftReceiveListener(numGifts);
                    }
                    if (numRequests != 0)
                    {
                        Log.d(TAG, "Request received: "+numRequests);
                        mListener.onGPRequestReceiveListener(numRequests);
                    }
                }
            });
        }
    }        
}
