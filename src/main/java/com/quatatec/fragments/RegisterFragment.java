/*
 * Collects a name, an email and two password entries, checks them on the device, and posts them as
 * a JSON-style body to the register endpoint on a background task. A sign-up click runs
 * validateInput, builds requestBody into a fragment field, checks the network and starts
 * RegisterTask. That task reads the field off the main thread, so the body must be set before
 * execute. The reply either moves on to fragment 24 when it carries a non-empty Id, or shows its
 * error text in a snackbar. The already-member link and the home button lead to the same fragment
 * 24.
 */
package com.quatatec.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.interfaces.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.HttpRequester;
import com.ice.QuataTec.gen.R;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    View rootView;
    FragmentCallback navigator;
    TextView signUpButton, alreadyMemberView;
    EditText userNameInput, emailInput, passwordInput, confirmPasswordInput;
    /**
     * Filled in by the sign-up click and read by RegisterTask.postRequest; reset to empty before
     * each build.
     */
    String requestBody = "";

    public void showSnackbar(String msg) {
        Snackbar.a(getActivity().findViewById(android.R.id.content), "" + msg, 0).e(Color.WHITE).a();
    }

    /**
     * Checks in a fixed order and shows only the first failing message: email non-empty and
     * matching the platform email pattern, then both password fields non-empty and equal, then a
     * length of at least 6. For example, matching passwords "abc12" pass the second check but fail
     * on length 5, while a mismatched pair shows the mismatch message whatever its length. The
     * user name field is not checked.
     */
    public boolean validateInput() {
        boolean isDataValid = false;
        String pass = passwordInput.getText().toString();
        String confirmPass = confirmPasswordInput.getText().toString();
        if (!emailInput.getText().toString().equalsIgnoreCase("") && android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
                if (!pass.equals("") && !confirmPass.equals("") && pass.equals(confirmPass)) {
                    if (pass.length() < 6)
                        showSnackbar(getResources().getString(R.string.Invalid_password_length));
                    else isDataValid = true;
                } else {
                    showSnackbar(getResources().getString(R.string.password_not_match));
                }
        } else {
            showSnackbar(getResources().getString(R.string.invalid_email_address));
        }
        return isDataValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement FragmentCallback, or this cast throws
        // ClassCastException; every navigation and title call here goes through it.
        navigator = (FragmentCallback) getActivity();
        // Needed for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_screen, container, false);
        userNameInput = (EditText) rootView.findViewById(R.id.uUserName);
        emailInput = (EditText) rootView.findViewById(R.id.uEmail);
        passwordInput = (EditText) rootView.findViewById(R.id.uPassword);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.uConfirmPassword);
        alreadyMemberView = (TextView) rootView.findViewById(R.id.uAlreadyMember);
        navigator.setBackTitle(getActivity().getResources().getString(R.string.back));
        alreadyMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.openFragment(24, null);
            }
        });
        signUpButton = (TextView) rootView.findViewById(R.id.uSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown its message, so nothing more is done here.
                if (validateInput() == true) {
                    String url = ApiConfig.REGISTER_URL;
                    requestBody = "";
                    // values are escaped as JSON strings
                    requestBody = "{'Email':" + JSONObject.quote(emailInput.getText().toString())+","+"'Name':"+JSONObject.quote(userNameInput.getText().toString())+","+"'Password':"+JSONObject.quote(passwordInput.getText().toString())+","+"'ConfirmPassword':"+JSONObject.quote(confirmPasswordInput.getText().toString())+"}";
                    // Offline, no request starts and requestBody keeps the just-built body until
                    // the next click.
                    if (AppUtils.isNetworkAvailable((Context) getActivity()))
                        new RegisterTask().execute(new String[]{url});
                    else showSnackbar(getActivity().getResources().getString(R.string.noInternetConnection));
                }
            }
        });
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; other items go to the superclass and its answer is
        // returned.
        boolean isHandle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigator.openFragment(24, null);
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    private class RegisterTask extends AsyncTask {
        ProgressDialog progressDialog;


        /**
         * Runs on the background thread via doInBackground, posting the shared requestBody to
         * uri[0]. Any exception is logged and an empty string is returned, which handleResponse
         * then fails to parse, so nothing is shown to the user.
         */
        protected String postRequest(String... uri) {
            String response = "";
            try {
                HttpRequester httpRequester = new HttpRequester();
                response = httpRequester.post(uri[0], requestBody);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }


            return response;
        }

        /**
         * Runs on the main thread after the post. The Id and error lookups are tried separately: a
         * reply without Id throws inside the first try, which is caught, so control falls through
         * to read error instead.
         */
        protected void handleResponse(String result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                try {
                    String id = new JSONObject(result).getString("Id");
                    if (id != null) {
                        if (!id.equalsIgnoreCase("")) {
                            navigator.openFragment(24, null);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {

                    String error = new JSONObject(result).getString("error");
                    // An empty error value shows nothing.
                    if (!error.equalsIgnoreCase("")) {
                        showSnackbar(error);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported each time the fragment is started, not only when it is created.
        AnalyticsApplication.trackScreen(getActivity(), "SignUpFragment");
    }

}
