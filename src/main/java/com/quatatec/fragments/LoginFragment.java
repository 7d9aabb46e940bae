/*
 * Shows a login form, checks the email and password, and exchanges them for a token through a
 * form-encoded password-grant POST to AppConstants.tokenUrl. Input checks run first in
 * validateInputs. attemptLogin then records the typed credentials in fields and starts a
 * LoginTask, which posts off the main thread. Its onResult reads those same fields when it saves
 * the token, token type, user name and password into the "pref" SharedPreferences. Where it
 * navigates next depends on the "ResultFor" argument read in onCreateView: the TrackLocationMain
 * activity, or screen 34. The listener used throughout is set in onCreate, which the fragment
 * lifecycle runs before onCreateView.
 */
package com.quatatec.fragments;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.TrackLocationMain;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.google.android.material.snackbar.Snackbar;
import com.ice.QuataTec.gen.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginFragment extends Fragment {

    View rootView;
    /**
     * Form body of the latest attempt; reset to "" at the start of every attemptLogin, so it stays
     * "" if encoding fails.
     */
    String queryString = "";
    EditText emailField, passwordField;
    TextView signInButton, signUpButton, forgetPasswordButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    MenuListener listener;
    /**
     * Set from the "ResultFor" argument and compared case-insensitively with "TrackLocation" both
     * for the Up button and after a successful login; the default "" takes the non-tracking
     * branches.
     */
    String resultFor = "";
    /**
     * Captured in attemptLogin so that onResult saves the credentials that were actually sent,
     * even if the fields are edited while the request runs.
     */
    String userName = "";
    String password = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_screen,
                container, false);
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        emailField = rootView.findViewById(R.id.uEmail);
        passwordField = rootView.findViewById(R.id.uPassword);
        signInButton = rootView.findViewById(R.id.uSignIn);
        signUpButton = rootView.findViewById(R.id.uSignUpBtn);
        forgetPasswordButton = rootView.findViewById(R.id.uForgetPasswordBtn);
        // Relies on listener already being the host activity, assigned in onCreate.
        listener.showBackTitle("" + getActivity().getResources().
				getString(R.string.back));
        // Both fields hide the ads while focused and show them again on losing focus.
        emailField.setOnFocusChangeListener(new View
                .OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                listener.setAdsVisible(!hasFocus);
            }
        });
        passwordField.setOnFocusChangeListener(new View
                .OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                listener.setAdsVisible(!hasFocus);
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                resultFor = bundle.getString("ResultFor");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        passwordField.setOnEditorActionListener(new TextView
                .OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent
                    event) {
                // Either a hardware Enter key (event is non-null) or the keyboard's Done action
                // submits; returning false still lets the default editor handling run.
                if ((event != null && (event.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER)) || (actionId ==
                        EditorInfo.IME_ACTION_DONE)) {
                    if (validateInputs()) {
                        attemptLogin();
                    }
                }
                return false;
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen numbers are passed through to the host's MenuListener unchanged.
                listener.openScreen(23, null);
            }
        });
        forgetPasswordButton.setOnClickListener(new View.
                OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openScreen(37, null);
            }
        });
        signInButton.setOnClickListener(new View.
                OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    attemptLogin();
                }
            }
        });
        return rootView;
    }

    public void attemptLogin() {
        String link = AppConstants.tokenUrl;
        queryString = "";
        try {
            userName = emailField.getText().toString();
            password = passwordField.getText().toString();
            queryString = "grant_type=" + URLEncoder.encode("password",
                    "UTF-8") + "&username=" + URLEncoder.encode(
                            userName, "UTF-8") +
                    "&password=" + URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The network check happens before any task is created, so with no connection the user
        // sees a snackbar and no dialog appears.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            // A fresh LoginTask is made each time because an AsyncTask instance can only be
            // executed once.
            new LoginTask(queryString).execute(new String[]{link});
        } else {
            showMessage(getActivity().getResources().
                    getString(R.string.noInternetConnection));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement MenuListener, or this cast throws ClassCastException.
        listener = (MenuListener) getActivity();
        // Needed for onOptionsItemSelected to receive the Up (home) item.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up goes back to screen 34 when the login was opened for location tracking, and
                // to screen 29 otherwise.
                if (resultFor.equalsIgnoreCase("TrackLocation")) {
                    listener.openScreen(34, null);
                } else {
                    listener.openScreen(29, null);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask: onPreExecute shows a dialog on the main thread, doInBackground runs request
     * on a worker thread, and onPostExecute hands the string to onResult back on the main thread.
     */
    private class LoginTask extends AsyncTask {

        ProgressDialog progressDialog;
        String body;

        /**
         * The form body is fixed at construction, and the URL arrives later as the execute
         * argument.
         */
        public LoginTask(String body) {
            super();
            this.body = body;
        }

        /**
         * Returns "" when the POST throws, so failures reach onResult as an empty string rather
         * than null.
         */
        protected String request(String... urls) {
            String content = "";
            try {
                ApiClient client = new ApiClient();
                content = client.postForm(urls[0], body);
            } catch (Exception ex) {
                Log.d("Background Task", ex.toString());
            }
            return content;
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any parsing, so it closes on every outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == null) {
                return;
            }
            try {
                JSONObject record = new JSONObject(result);
                // getString throws JSONException when a key is absent, so a response without both
                // access_token and token_type falls through to the error branch.
                String accessToken = record.getString("access_token");
                String tokenType = record.getString("token_type");
                prefsEditor = prefs.edit();
                prefsEditor.putString("access_token", accessToken);
                prefsEditor.putString("token_type", tokenType);
                prefsEditor.putString("UserName", userName);
                prefsEditor.putString("Password", password);
                // apply commits to memory at once and writes to disk in the background, so the
                // values are readable immediately by the next screen.
                prefsEditor.apply();
                if (resultFor.equalsIgnoreCase("TrackLocation")) {
                    Intent intent = new Intent(getActivity(), TrackLocationMain.class);
                    // CLEAR_TOP plus finishing this activity leaves TrackLocationMain in front
                    // rather than stacking it above the login host.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    listener.openScreen(34, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The response is parsed a second time to look for an "error" field; "" or
                // non-JSON text fails here too and is only logged, so no message is shown.
                try {
                    JSONObject record = new JSONObject(result);
                    String error = record.getString("error");
                    if (!error.equalsIgnoreCase("")) {
                        showMessage(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because execute was passed a String[], which Java hands through as
            // the varargs array itself.
            return request((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            // Touching outside the dialog does not close it, so the user cannot start a second
            // login while one is running.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void showMessage(String message) {
        // The snackbar is anchored to the activity's content view; the "" + prefix turns a null
        // message into the text "null" instead of throwing.
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                "" + message, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
    }

    /**
     * Checks run in order, and only the first failure is shown: "user@" fails the email pattern, a
     * five-character password such as "abc12" fails the length check, and "abcdef" passes.
     */
    public boolean validateInputs() {
        if (emailField.getText().toString().equalsIgnoreCase("")
                || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).
                matches()) {
            showMessage(getActivity().getResources().getString(R.string.
                    invalid_email_address));
            return false;
        } else if (passwordField.getText().toString().equalsIgnoreCase("")) {
            showMessage(getActivity().getResources().getString(R.string.
                    Invalid_password));
            return false;
        } else if (passwordField.getText().toString().length() < 6) {
            showMessage(getActivity().getResources().getString(R.string.
                    Invalid_password_length));
            return false;
        } else {
            return true;
        }
    }
}
