/*
 * Reset-password form that sends an email, a new password and the reset token from the fragment
 * arguments to AppConstants.resetPasswordUrl. The submit button and the done or enter action on
 * the confirm field run the same steps: validateInput, a token check, the JSON body written into
 * requestBody, then ResetPasswordTask. The task posts requestBody off the main thread behind a
 * progress dialog and passes the raw reply to handleResponse, which decides whether to navigate
 * away. The host activity must implement MenuListener, which supplies the back title and the
 * screen switch.
 */
package com.quatatec.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.google.android.material.snackbar.Snackbar;
import com.ice.QuataTec.gen.R;

import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment {
    View rootView;
    EditText usernameInput,passwordInput,confirmPasswordInput;
    TextView submitButton;
    /**
     * Written on the main thread just before each task starts and read by its background step, so
     * it must be set before execute.
     */
    String requestBody = "";
    /**
     * Filled from the Token argument in onCreateView. It stays empty without arguments and becomes
     * null when the arguments lack that key.
     */
    String resetToken = "";
    MenuListener listener;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = (MenuListener) getActivity();
        // Needed so that onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reset_password,container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        listener.showBackTitle(""+getActivity().getResources().getString(R.string.back));
        usernameInput = rootView.findViewById(R.id.uUsername);
        passwordInput = rootView.findViewById(R.id.uPassword);
        confirmPasswordInput = rootView.findViewById(R.id.uConfirmPassword);
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Java groups this as (a non-null enter key event) or IME_ACTION_DONE, so the done
                // action fires even without a key event.
                if (keyEvent != null&& (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    // An empty confirm field returns quietly, before validateInput can show a
                    // message.
                    if (confirmPasswordInput.getText().toString().equalsIgnoreCase(""))
                        return false;
                    if (!validateInput())
                        return false;
                    // Without a token nothing is sent and no message is shown.
                    if (resetToken == null || resetToken.equalsIgnoreCase("")) return false;
                    String url = AppConstants.resetPasswordUrl;
                    // JSONObject.quote adds the surrounding quotes and escapes quotes and
                    // backslashes. A password like a"b therefore becomes "a\"b" and the body stays
                    // valid JSON.
                    requestBody = "{\"UserName\":"+ JSONObject.quote(usernameInput.getText().toString()) + ",\"NewPassword\":"
                            + JSONObject.quote(passwordInput.getText().toString()) + ",\"Token\":" + JSONObject.quote(resetToken)  + "}";
                    new ResetPasswordTask().execute(new String[]{url});
                    // Every branch returns false, so the editor action is reported as not handled.
                    return false;
                }
                return false;
            }
        }); ;
        submitButton = rootView.findViewById(R.id.uSubmit);
        Bundle bundle = getArguments();
        if (bundle != null){
            // getString gives null for a missing key; the token checks treat null and empty alike.
            resetToken = bundle.getString("Token");
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInput())
                    return;
                if (resetToken == null || resetToken.equalsIgnoreCase("")) return;
                String url = AppConstants.resetPasswordUrl;
                requestBody = "{\"UserName\":"+ JSONObject.quote(usernameInput.getText().toString()) + ",\"NewPassword\":"
                        + JSONObject.quote(passwordInput.getText().toString()) + ",\"Token\":" + JSONObject.quote(resetToken)  + "}";
                new ResetPasswordTask().execute(new String[]{url});
            }
        });
        return rootView;
    }
    public boolean validateInput(){
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        boolean isValid = true;
        String errorMessage = "";
        if (usernameInput.getText().toString().equalsIgnoreCase("") || !Patterns.EMAIL_ADDRESS.matcher(usernameInput.getText()).matches()){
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
            // Home returns to screen 24 through the host activity.
            listener.openScreen(24,null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Anchored to the activity's content view, so it needs the fragment to still be attached.
     */
    public void showMessage(String message){
        Snackbar.make(getActivity().
                findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE).show();
    }
    /**
     * Raw AsyncTask: execute(new String[]{url}) passes that String[] itself as the varargs array,
     * which is why doInBackground can cast its params back to String[].
     */
    private class ResetPasswordTask extends AsyncTask
    {
        ProgressDialog progressDialog;
        /**
         * Runs on the background thread. An exception is logged and becomes null, which
         * handleResponse treats as nothing to show.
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
                str = null;
            }
            return str;
        }
        protected void handleResponse(String response)
        {
            super.onPostExecute(response);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed request (null) or a screen the user has already left shows nothing.
            if (response == null || getActivity() == null) {
                return;
            } else {
                // The raw response is always shown. A response whose JSON has an "error" key keeps
                // the user here. A parse failure or a missing key navigates away through
                // openScreen(24, null).
                Toast.makeText(getActivity(),""+response,Toast.LENGTH_SHORT).show();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only whether the error key is present matters here. getString throws when
                    // the key is missing, and that catch is what navigates.
                    String id = responseJson.getString("error");
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.openScreen(24,null);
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
            // Shown on the main thread before the request starts; handleResponse dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
