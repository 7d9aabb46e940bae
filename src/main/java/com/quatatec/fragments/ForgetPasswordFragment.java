/*
 * Sends a password reset request for the entered email address and shows the server's reply as a
 * toast. Tapping the sign-in text, or pressing Enter or Done in the email field, calls
 * requestPasswordReset. That method checks the address against the platform email pattern, writes
 * a body with single-quoted key and value into the requestBody field, and starts a
 * PasswordResetTask. The task shows a progress dialog and posts the body to the forgot-password
 * URL on a background thread. It then dismisses the dialog and toasts whatever text came back,
 * which is empty if the request threw.
 */
package com.quatatec.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.quatatec.callbacks.FragmentCallback;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.HttpRequester;
import com.ice.QuataTec.gen.R;

public class ForgetPasswordFragment extends Fragment {
	View rootView;
	SharedPreferences prefs;	
	FragmentCallback host;
	// Class objects
	String requestBody = "";
	String pendingResponse = "";
	String lastRequestUrl = "";
	String lastErrorMessage = "";
	EditText emailField;
	TextView signInText,signUpText;
	/**
	 * isValidEmail() checks whether the email address is valid.
	 */
    public static final boolean isValidEmail(CharSequence target) {
        // Null is rejected before matching; an empty string simply fails the pattern.
        if (target == null) {
            return false;
        } else {
	    	return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement FragmentCallback or this cast throws
		// ClassCastException.
		host = (FragmentCallback) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.forget_password_screen, container, false);
		// Pan mode shifts the window so the focused email field stays above the soft keyboard
		// instead of the layout being resized.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Get Activity object.
		host.setBackLabel(""+getActivity().getResources().getString(R.string.back));
		// Get UI components.			
		emailField = (EditText) rootView.findViewById(R.id.uEmail);
		signInText = (TextView) rootView.findViewById(R.id.uSignIn);
		signUpText = (TextView) rootView.findViewById(R.id.uSignUpBtn);
		// Turns off the navigation drawer through the host while this screen is built.
		host.setDrawerEnabled(false);
		// Add listener to calls to component.
		signInText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPasswordReset();
			}
		});
		emailField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key comes with a non-null event, while the soft keyboard's Done
                // action may come with a null event, so both cases are checked. Returning false
                // leaves the field's default action handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                	requestPasswordReset();
                }
                return false;
            }
        });
		return rootView;
	}

	/**
	 * The body is read from the outer requestBody field when doInBackground runs, not captured
	 * when the task is created.
	 */
	private class PasswordResetTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HttpRequester httpWorker = new HttpRequester();
				// params[0] is the URL given to execute(); any exception is logged and leaves
				// result empty.
				result = httpWorker.postRequest(params[0], requestBody);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so onReceiving can dismiss the dialog and
			// show the toast.
			onReceiving(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please Wait...");
			// Touches outside the dialog don't dismiss it, but it stays cancelable, so the back
			// key can still close it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		protected void onReceiving(String result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				// Concatenating with an empty string turns a null result into the text null, so
				// the toast always receives a string.
				result = result + "";
					Toast.makeText(getActivity(), "" + result,
							Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void requestPasswordReset() {
		// An address with no dot after the @ fails the pattern, so only the invalid-address toast
		// appears and no request is sent.
		if (!isValidEmail(emailField.getText().toString())) {
			Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
		} else {
			String url = "";
			url = ApiConfig.FORGOT_PASSWORD_URL;
			requestBody = "";
			// The email text is placed between single quotes exactly as typed, with nothing
			// escaped.
			requestBody = "{" + "'RegisteredEmailAddress':'"
					+ emailField.getText().toString() + "'" + "}";
			PasswordResetTask passwordResetTask = new PasswordResetTask();
			// Each valid submit starts a new task, so repeated taps send repeated requests, each
			// with its own dialog.
			passwordResetTask.execute(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button returns to destination 24.
				host.navigate(24,null);
				retVal = true;
				break;
	
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	
}
