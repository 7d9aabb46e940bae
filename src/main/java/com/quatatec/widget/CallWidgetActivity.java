/*
 * Places a phone call to the number in the "Call" extra and then closes. onCreate calls at once
 * when CALL_PHONE is already held. Otherwise it shows a dialog whose positive button asks the
 * system for that permission, and onRequestPermissionsResult places the same call once it is
 * granted. callNumber is the state the two paths share. Grid items of the widget built in
 * WidgetProviderMain start this activity through its pending intent template.
 */
package com.quatatec.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.quatatec.utils.AppHelper;
import com.ice.QuataTec.gen.R;

public class CallWidgetActivity extends Activity {
    SharedPreferences prefs;
    String callNumber;
    /**
     * Final with a constant initializer, so it can be the case label in
     * onRequestPermissionsResult; the dialog passes it on to requestPermissions.
     */
    public final int CALL_PERMISSION_REQUEST_CODE = 88;

    private void requestCallPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    public void showPermissionDialog(Context context, final int requestCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(getString(R.string.app_requried_permissi));
        dialogBuilder.setMessage(getString(R.string.call_phone_));
        dialogBuilder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                // The dialog closes before the system prompt opens; the answer comes back in
                // onRequestPermissionsResult with the same request code.
                requestCallPermission(requestCode);
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; anything other than a successful result for request 1 ends the
        // activity.
        if (requestCode != 1 || resultCode != -1) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        callNumber = getIntent().getStringExtra("Call");

        if (!AppHelper.hasCallPermission((Context) this)) {
            showPermissionDialog(this, CALL_PERMISSION_REQUEST_CODE);
        } else {
            try {
                // The number is appended to the tel: scheme as given, so 112 becomes tel:112;
                // finish runs whether the call starts or a SecurityException is thrown.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse(new StringBuilder().append("tel:").append(callNumber).toString()));
                startActivity(intent);

                finish();
            } catch (SecurityException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST_CODE: {
                // An empty result array means the request was interrupted, so the call is placed
                // only on an explicit grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse(new StringBuilder().append("tel:").append(callNumber).toString()));
                        startActivity(intent);

                        finish();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
