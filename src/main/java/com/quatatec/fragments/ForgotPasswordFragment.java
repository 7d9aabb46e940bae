/*
 * Asks the server to reset the password for a typed email address. Tapping the sign-in text view,
 * or pressing Enter or Done in the email field, calls requestPasswordReset. That method checks the
 * address against Android's email pattern, stores the request body in the requestBody field and
 * starts PasswordResetTask, which reads that field on its background thread and posts it to the
 * forgot-password url. Whatever text the server returns, or an empty string after a failure, is
 * shown as a short toast. onCreate takes host from the activity, and onCreateView uses it to show
 * a back title and hide ads.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.utils.ApiClient;
import com.ice.QuataTec.gen.R;

public class ForgotPasswordFragment extends Fragment {
    View              rootView;
    MenuListener      host;
    EditText          emailField;
    TextView          signInButton, signUpButton;

    SharedPreferences preferences;
    /**
     * Written on the UI thread just before each task starts and read by doInBackground.
     */
    String            requestBody = "";


    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forget_password_screen, container, false);

        // Panning keeps the focused email field in view when the soft keyboard opens, instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        host.showBackTitle(getActivity().getResources().getString(R.string.back) + "");
        emailField = (EditText) rootView.findViewById(R.id.uEmail);

        signInButton = (TextView) rootView.findViewById(R.id.uSignIn);
        signUpButton = (TextView) rootView.findViewById(R.id.uSignUpBtn);

        host.setAdsVisible(false);


        signInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        emailField.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key or the Done action submits the request

                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    requestPasswordReset();
                }

                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });


        return rootView;


    }


    public void requestPasswordReset() {
        // An invalid address only shows a toast; no request is sent and requestBody keeps its last
        // value.
        if (!isValidEmail(emailField.getText().toString())) {
            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
        } else {
            String url = com.quatatec.utils.AppConstants.forgotPasswordUrl;

            requestBody = "{'RegisteredEmailAddress':'" + emailField.getText().toString() + "'}";
            // execute runs on AsyncTask's default serial executor, so tasks from repeated submits
            // run one after another.
            new PasswordResetTask().execute(url);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (MenuListener) getActivity();
        setHasOptionsMenu(true);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item navigates through host with screen code 24.
                host.openScreen(24, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private class PasswordResetTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;


        @Override
        protected String doInBackground(String... params) {
            String feedString = "";
            try {
                ApiClient api = new ApiClient();
                feedString = api.postJson(params[0], requestBody);

            } catch (Exception e) {

                // Any failure is logged and the empty initial string is returned, which the toast
                // then shows as an empty message.
                Log.d("Background Task", e.toString());
            }
            return feedString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                // Concatenation turns a null result into the text null instead of throwing.
                String message = "" + result;

                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute;
            // touching outside it does not cancel it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }
}
