/*
 * Registration form that validates the email and passwords, then builds a JSON body with Email,
 * Name, Password and ConfirmPassword. SignUpTask posts that body to AppConstants.registerUrl when
 * a network is available. The task runs the request off the main thread behind a progress dialog,
 * and handleResponse reads the JSON reply. A non-empty Id counts as success, and a non-empty error
 * is shown to the user. The body reaches the task through the requestBody field, which is set just
 * before the task starts.
 */
package com.quatatec.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.google.android.material.snackbar.Snackbar;
import com.ice.QuataTec.gen.R;

import org.json.JSONObject;

/**
 * Registration form. The host activity must implement MenuListener. Leaving the screen and a
 * successful sign-up all go through openScreen(24, null).
 */
public class SignUpFragment extends Fragment {
    View rootView;
    EditText userNameInput,emailInput,passwordInput,confirmPasswordInput;
    TextView alreadyMemberLink,signUpButton;
    String requestBody = "";
    MenuListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = (MenuListener) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_screen,container, false);
        userNameInput = rootView.findViewById(R.id.uUserName);
        emailInput = rootView.findViewById(R.id.uEmail);
        passwordInput = rootView.findViewById(R.id.uPassword);
        confirmPasswordInput = rootView.findViewById(R.id.uConfirmPassword);
        alreadyMemberLink = rootView.findViewById(R.id.uAlreadyMember);
        listener.showBackTitle(getActivity().getResources().getString(R.string.back));
        alreadyMemberLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openScreen(24,null);
            }
        });
        signUpButton = rootView.findViewById(R.id.uSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is built only after validation passes. Name is sent as typed, since
                // validateInput checks only the email and password fields.
                if (!validateInput())
                    return;
                String url = AppConstants.registerUrl;
                // JSONObject.quote escapes each value and adds its quotes, so any typed text
                // yields a valid JSON string.
                requestBody = "{\"Email\":"+ JSONObject.quote(emailInput.getText().toString()) + ",\"Name\":"
                        + JSONObject.quote(userNameInput.getText().toString()) + ",\"Password\":" + JSONObject.quote(passwordInput.getText().toString())
                        + ",\"ConfirmPassword\":" + JSONObject.quote(confirmPasswordInput.getText().toString()) + "}";
                // Without a network the task is not started, and a snackbar says why.
                if (AppHelper.isNetworkAvailable(getActivity())) {
                    new SignUpTask().execute(new String[]{url});
                } else {
                    showMessage(getActivity().getResources().getString(R.string.noInternetConnection));
                }
            }
        });
        return rootView;
    }
    /**
     * Checks run in the same order as the reset form: email format, non-empty passwords, equal
     * passwords, then at least 6 characters. Only the first failure is shown. A matching pair such
     * as abcde and abcde fails only on length.
     */
    public boolean validateInput(){
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        boolean isValid = true;
        String errorMessage = "";
        if (emailInput.getText().toString().equalsIgnoreCase("") || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()){
            isValid = false ;
            errorMessage = getResources().getString(R.string.invalid_email_address);
        }
        else if (password.equals("") || confirmPassword.equals("")){
            isValid = false ;
            errorMessage = getResources().getString(R.string.password_not_match);
        }
        else if (!password.equals(confirmPassword)){
            isValid = false ;
            errorMessage = getResources().getString(R.string.password_not_match);
        }
        else if (password.length()<6){
            isValid = false ;
            errorMessage = getResources().getString(R.string.Invalid_password_length);
        }
        if (errorMessage.equals("")){
            return true;
        }else {
            showMessage(errorMessage);
        }
        return isValid;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            listener.openScreen(24,null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void showMessage(String message){
        Snackbar.make(getActivity().
                findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE).show();
    }
    private class SignUpTask extends AsyncTask
    {
        ProgressDialog progressDialog;
        /**
         * On an exception str keeps its initial empty string, so handleResponse receives "" rather
         * than null.
         */
        protected String sendRequest(String... urls)
        {
            String str = "";
            try
            {
                str = new ApiClient().postBasicAuth(urls[0], requestBody);
                return str;
            }
            catch (Exception e)
            {
                Log.d("Background Task", e.toString());
            }
            return str;
        }
        /**
         * A "" reply from a failed request is not null, so it reaches both parses. Each throws on
         * the empty text and is caught, and the screen stays as it is.
         */
        protected void handleResponse(String response)
        {
            super.onPostExecute(response);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (response == null) {
                return;
            } else {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // getString coerces a numeric value, so {"Id":17} yields "17" and counts as
                    // success. A missing key throws and falls through to the error check.
                    String id = responseJson.getString("Id");
                    if (id != null && !id.equalsIgnoreCase("")){
                        listener.openScreen(24,null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A reply with neither key, or with an empty error, shows nothing.
                    String id = responseJson.getString("error");
                    if (!id.equalsIgnoreCase("")){
                        showMessage(id);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((String) response);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String response = sendRequest((String[]) params);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the request starts; handleResponse dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view named SignUpFragment each time the fragment resumes.
        AnalyticsApplication.sendScreenView(getActivity(),"SignUpFragment");
    }
}
