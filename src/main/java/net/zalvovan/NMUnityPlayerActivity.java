package net.zalvovan;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayerActivity;

import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * The game's Unity activity as the SDK needs it: it makes itself the session's activity, starts the
 * push registration once at start-up, and passes the Google+ sign-in's resolution and permission
 * results on to GooglePlusImpl.
 */
public class NMUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so a recreated activity replaces the old one.
        SessionImpl.getInstance().setActivity(this);
        // Runs in every onCreate, not only on the first one.
        GCMRegistrar.register(this, SessionImpl.getInstance().getPushSenderId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called first, so Unity still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the resolution's result is the sign-in's.
        if (requestCode == GooglePlusImpl.REQUEST_CODE_RESOLVE_ERR)
            GooglePlusImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on, whatever its request code.
        GooglePlusImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
