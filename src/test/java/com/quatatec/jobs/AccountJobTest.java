/*
 * Runs the account flows end to end against a local HTTP server that StandIn starts and points
 * every AppConstants URL at. It covers sign-up and sign-in with their local checks and server
 * errors, sign-in made for Track Me, and the forgotten and reset password screens. Each test
 * resets Host state first and stops the server afterwards, and polls with StandIn.waitFor while
 * background requests run.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.fragments.ForgotPasswordFragment;
import com.quatatec.fragments.LoginFragment;
import com.quatatec.fragments.MainFragment;
import com.quatatec.fragments.ResetPasswordFragment;
import com.quatatec.fragments.SignUpFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.main.TrackLocationMain;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Starts a new server for each test and rewrites the static URLs, so every request in the
		// test goes to it.
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(MainActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void signUp(MainActivity activity, String email, String password, String confirm) {
		type(activity, R.id.uUserName, "Ann");
		type(activity, R.id.uEmail, email);
		type(activity, R.id.uPassword, password);
		type(activity, R.id.uConfirmPassword, confirm);
		// Host.click runs the looper after the click, so local validation messages are on screen
		// when it returns; server replies still need waitFor.
		Host.click(activity, R.id.uSignUp);
	}

	private static void signIn(MainActivity activity, String email, String password) {
		type(activity, R.id.uEmail, email);
		type(activity, R.id.uPassword, password);
		Host.click(activity, R.id.uSignIn);
	}

	@Test
	public void signUpThenSignIn() throws Exception {
		MainActivity activity = Host.startMain();
		// Screen 24 shows the sign-in form used below, and Host.screen runs the looper so its
		// fragment transaction completes before its views are looked up.
		activity.openScreen(24, null);
		Host.screen(activity);
		Host.click(activity, R.id.uSignUpBtn);
		assertTrue(Host.screen(activity) instanceof SignUpFragment);
		signUp(activity, "ann@mail.example", "secret1", "secret2");
		// A mismatched confirmation is caught before any request and shown as a snackbar.
		assertEquals(activity.getString(R.string.password_not_match), Host.snackbar(activity));
		signUp(activity, "ann@mail.example", "secret1", "secret1");
		StandIn.waitFor(() -> Host.screen(activity) instanceof LoginFragment);
		// Screen 23 opens the sign-up form directly; registering the same address again shows the
		// server's error text as it came.
		activity.openScreen(23, null);
		Host.screen(activity);
		signUp(activity, "ann@mail.example", "secret1", "secret1");
		StandIn.waitFor(() -> "Email 'ann@mail.example' is already taken.".equals(Host.snackbar(activity)));

		activity.openScreen(24, null);
		Host.screen(activity);
		// A malformed address and then a five-character password are both refused locally, and no
		// token gets stored.
		signIn(activity, "not-an-email", "secret1");
		assertEquals(activity.getString(R.string.invalid_email_address), Host.snackbar(activity));
		signIn(activity, "ann@mail.example", "short");
		assertEquals(activity.getString(R.string.Invalid_password_length), Host.snackbar(activity));
		SharedPreferences prefs = activity.getSharedPreferences("pref", 0);
		assertEquals("", prefs.getString("access_token", ""));
		// Seven characters pass the length check, so this wrong password reaches the server and
		// its message is shown.
		signIn(activity, "ann@mail.example", "wrong12");
		StandIn.waitFor(() -> "The user name or password is incorrect.".equals(Host.snackbar(activity)));
		signIn(activity, "ann@mail.example", "secret1");
		StandIn.waitFor(() -> Host.screen(activity) instanceof MainFragment);
		// A good sign-in stores the access token and user name in the "pref" preferences and opens
		// the main screen.
		assertTrue(prefs.getString("access_token", "").length() > 0);
		assertEquals("ann@mail.example", prefs.getString("UserName", ""));
	}

	@Test
	public void signingInForTrackMeOpensTrackMe() throws Exception {
		// The account is created directly through ApiClient, because the register URL already
		// points at the test server.
		new ApiClient().postBasicAuth(AppConstants.registerUrl, "{\"Email\":\"bob@mail.example\",\"Name\":\"Bob\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\"}");
		MainActivity activity = Host.startMain();
		Bundle forTrackMe = new Bundle();
		forTrackMe.putString("ResultFor", "TrackLocation");
		// With ResultFor set to TrackLocation, sign-in finishes this activity and starts
		// TrackLocationMain instead of showing the main screen.
		activity.openScreen(24, forTrackMe);
		Host.screen(activity);
		signIn(activity, "bob@mail.example", "secret1");
		StandIn.waitFor(activity::isFinishing);
		assertEquals(TrackLocationMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotAndResetPassword() throws Exception {
		new ApiClient().postBasicAuth(AppConstants.registerUrl, "{\"Email\":\"cat@mail.example\",\"Name\":\"Cat\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\"}");
		MainActivity activity = Host.startMain();
		activity.openScreen(37, null);
		assertTrue(Host.screen(activity) instanceof ForgotPasswordFragment);
		// This screen shares view ids with the sign-in form: uSignUpBtn is hidden and uSignIn
		// sends the request, whose validation message comes as a toast.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.uSignUpBtn).getVisibility());
		type(activity, R.id.uEmail, "cat@");
		Host.click(activity, R.id.uSignIn);
		assertEquals(activity.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.uEmail, "cat@mail.example");
		Host.click(activity, R.id.uSignIn);
		StandIn.waitFor(() -> "A link to reset your password has been sent to cat@mail.example.".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the token it issued for the address; it is used below once the
		// bad-token case is checked.
		String token = server.resetTokenFor("cat@mail.example");

		// The link in the e-mail starts the app with the token, which opens the reset screen.
		MainActivity reset = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Token", "bad-token")).setup().get();
		assertTrue(Host.screen(reset) instanceof ResetPasswordFragment);
		type(reset, R.id.uUsername, "cat@mail.example");
		type(reset, R.id.uPassword, "newpass1");
		type(reset, R.id.uConfirmPassword, "newpass1");
		Host.click(reset, R.id.uSubmit);
		StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Invalid token."));
		assertTrue(Host.screen(reset) instanceof ResetPasswordFragment);
		// A reply that comes after the user left the screen is dropped.
		reset.findViewById(R.id.uSubmit).performClick();
		// The click is made without idling, so the request is still pending when its progress
		// dialog is captured and the user moves to screen 34.
		android.app.Dialog left = ShadowDialog.getLatestDialog();
		reset.openScreen(34, null);
		// Runs the switch at once, so the reset screen is gone before the reply comes in.
		reset.getSupportFragmentManager().executePendingTransactions();
		StandIn.waitFor(() -> !left.isShowing());
		// The closed dialog shows that the reply arrived; the main screen staying shows that it
		// did not navigate.
		assertTrue(Host.screen(reset) instanceof MainFragment);
		// A request that fails keeps the user on the reset screen.
		String resetUrl = AppConstants.resetPasswordUrl;
		// A connection to port 1 on the loopback address is expected to fail, so this submit takes
		// the failure path.
		AppConstants.resetPasswordUrl = "http://127.0.0.1:1/";
		reset = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Token", token)).setup().get();
		type(reset, R.id.uUsername, "cat@mail.example");
		type(reset, R.id.uPassword, "newpass1");
		type(reset, R.id.uConfirmPassword, "newpass1");
		Host.click(reset, R.id.uSubmit);
		android.app.Dialog failing = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !failing.isShowing());
		assertTrue(Host.screen(reset) instanceof ResetPasswordFragment);
		AppConstants.resetPasswordUrl = resetUrl;

		reset = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Token", token)).setup().get();
		// A final copy for the lambdas below, since reset is reassigned.
		MainActivity screen = reset;
		type(reset, R.id.uUsername, "cat@mail.example");
		type(reset, R.id.uPassword, "newpass1");
		type(reset, R.id.uConfirmPassword, "newpass1");
		Host.click(reset, R.id.uSubmit);
		StandIn.waitFor(() -> Host.screen(screen) instanceof LoginFragment);
		signIn(reset, "cat@mail.example", "newpass1");
		StandIn.waitFor(() -> Host.screen(screen) instanceof MainFragment);
		// The used token is gone from the server after the successful reset.
		assertNull(server.resetTokenFor("cat@mail.example"));
	}
}
