/*
 * Shows a non-cancelable alert built from a bundle in the NODE_* format that
 * FirebaseMessagingService fills. The positive button, labeled with NODE_RedirectBtnName, may open
 * NODE_RedirectUrl depending on NODE_URLType; for the SelfDefenseVideo use it also opens the video
 * in the YouTube app. The negative button shows NODE_NoActionMsg as a toast, and both buttons
 * dismiss the dialog.
 */
package com.ice.QuataTec.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class NoticeDialog {

    /**
     * Every value is read from msgBundle once, and the click handlers capture those final locals.
     */
    public static void show(final Context context, final Bundle msgBundle) {
        final String msg = msgBundle.getString("NODE_MSG");
        String redirectButtonName = msgBundle.getString("NODE_RedirectBtnName");
        final String redirectUrl = msgBundle.getString("NODE_RedirectUrl");
        final String noActionMessage = msgBundle.getString("NODE_NoActionMsg");
        final String urlType = msgBundle.getString("NODE_URLType");
        final String notificationUse = msgBundle.getString("NODE_NOTIFICATION_USE");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setTitle("ICE:Personal Safety App")
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(redirectButtonName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        /* Start activity from Service*/
                        if (urlType.equalsIgnoreCase("uri")) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else if (urlType.equalsIgnoreCase("intent")) {
                        } else if (urlType.equalsIgnoreCase("http")) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                        }
                        try {
                            if (notificationUse.equalsIgnoreCase("SelfDefenseVideo")) {

                                String videoId = Uri.parse(redirectUrl).getQueryParameter("v");
                                Uri uri = Uri.parse("vnd.youtube:" + videoId);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(i);
                            } else if (notificationUse.equalsIgnoreCase("SelfDefenseTips")) {
                            }
                        } catch (Exception e1) {
                            // Any failure here, including a null notificationUse or no handler for
                            // the video URI, is only logged, and the dialog is still dismissed.
                            e1.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.noThanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(context, noActionMessage, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
