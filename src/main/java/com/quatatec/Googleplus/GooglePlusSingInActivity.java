/*
 * Runs Google sign-in. onCreate builds an auto-managed GoogleApiClient that requests email and
 * starts the sign-in intent at once. When the client is connecting or Play services is available,
 * it also schedules a 500 ms task that resolves any stored connection failure. onConnectionFailed
 * stores each failure and starts its resolution, with resolvingError guarding against a second
 * launch. onActivityResult clears that guard and reconnects on success. The client is connected in
 * onStart and onConnectionSuspended and disconnected in onStop, and any cancelled result closes
 * the activity.
 */
package com.quatatec.Googleplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.auth.api.Auth;
import com.ice.QuataTec.gen.R;

/**
 * Starts Google sign-in and resolves Play services connection errors.
 */
public class GooglePlusSingInActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Dialog ids and request codes are separate namespaces, so DIALOG_PLAY_SERVICES_ERROR and
     * RC_SIGN_IN can both be 1.
     */
    private static final int DIALOG_PLAY_SERVICES_ERROR = 1;
    private static final int RC_SIGN_IN = 1;
    private static final int RC_PERM_GET_ACCOUNTS = 2;

    /**
     * True while a resolution activity is running, so a repeated failure callback does not launch
     * another one.
     */
    private boolean resolvingError;

    /**
     * Holds the last failure reported and is null until onConnectionFailed first runs.
     */
    private ConnectionResult connectionResult;

    private GoogleApiClient apiClient;

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Kept for the delayed retry in onCreate, which resolves it.
        connectionResult = result;
        // Failures without a resolution are stored but nothing is launched for them here.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // RC_SIGN_IN is reused here so the result reaches the branch in
                    // onActivityResult that clears resolvingError.
                    startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // This is cleared on failure so that a later callback can try again.
                    // apiClient.connect() runs instead.
                    resolvingError = false;
                    apiClient.connect();

                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away, whatever the suspension cause.
        apiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared for both request codes. apiClient.connect() is called again only when the
        // result is OK and neither isConnected() nor isConnecting() is true.
        if (requestCode == RC_SIGN_IN || requestCode == RC_PERM_GET_ACCOUNTS) {
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                if (!apiClient.isConnected() && !apiClient.isConnecting()) {
                    apiClient.connect();
                }
            }
        }

        // This check applies to every request code, so cancelling either the sign-in screen or a
        // resolution screen ends the activity.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // The sign-in intent is launched before the client has connected, and its result returns
        // with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

        if (!apiClient.isConnecting()) {
            // Any result but SUCCESS skips scheduling the delayed retry below.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                return;
            }
        }

        // The Handler is created in onCreate, so it posts to the main thread's looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    // If no failure was recorded within the 500 ms, connectionResult is null. The
                    // NullPointerException is then caught and connect() is called instead.
                    connectionResult.startResolutionForResult(GooglePlusSingInActivity.this, RC_SIGN_IN);
                }catch (IntentSender.SendIntentException | NullPointerException e){
                    apiClient.connect();
                }
            }
        }, 500);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PLAY_SERVICES_ERROR:
                // Availability is queried again when the dialog is built rather than taken from an
                // earlier check.
                int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                // When the check reports SUCCESS, null is returned and no dialog is created.
                if (errorCode != ConnectionResult.SUCCESS) {

                    // The GooglePlayServicesUtil dialog reports back through onActivityResult with
                    // RC_PERM_GET_ACCOUNTS.
                    if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                        // User-recoverable errors get the Play services dialog, and all other
                        // errors get a cancelable generic message.
                        return GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                                RC_PERM_GET_ACCOUNTS);
                    } else {
                        return new AlertDialog.Builder(this)
                                .setMessage(R.string.plus_generic_error)
                                .setCancelable(true)
                                .create();
                    }

                } else {
                    return null;
                }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up/home action closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible, which pairs with the disconnect in
        // onStop.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        // disconnect() is called only when isConnected() is true. super.onStop() runs last.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }
}
