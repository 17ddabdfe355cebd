/*
 * The callbacks run synchronously inside beginUserInitiatedSignIn, unlike the helper's
 * asynchronous connection. The client lives only as long as this activity instance.
 */
package com.google.example.games.basegameutils;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**Stand-in for the Play Games sign-in helper activity: no sign-in service is reached here, so a sign-in
succeeds at once when Play services are on the device, and fails otherwise.*/
public abstract class BaseGameActivity extends AppCompatActivity {

    private GoogleApiClient client;

    /**Called when a sign-in fails.*/
    public abstract void onSignInFailed();

    /**Called when a sign-in succeeds.*/
    public abstract void onSignInSucceeded();

    /**The signed-in client, or null while signed out.*/
    public GoogleApiClient getApiClient() {
        return client;
    }

    /**Tells whether the user is signed in.*/
    public boolean isSignedIn() {
        return client != null;
    }

    /**Starts a sign-in asked for by the user.*/
    public void beginUserInitiatedSignIn() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            client = new GoogleApiClient();
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }
}
