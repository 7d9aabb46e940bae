/*
 * Binds EmergencyContact tiles for the drag-and-drop grid. Each getView call re-reads two string
 * preferences and fills a recycled holder. The holder gets a label from the name or a no-name
 * string, a text view filled from getImage(), and a photo. The photo is decoded from base64 in
 * getGroupName() and cropped to an oval, or a placeholder is shown instead. An optional remove
 * icon asks for confirmation, deletes the contact through EmergencyCallDao and notifies the
 * MenuListener host. The tile at position 2 can show a one-time showcase hint.
 */
package com.quatatec.adapters;

import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.DragDrop.DragDropListAdapter;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.model.EmergencyContact;
import com.quatatec.utils.AppHelper;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class EmergencyContactAdapter extends DragDropListAdapter {

    MenuListener host;
    public  Activity activity = null;
    public ArrayList<EmergencyContact> contacts;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String removeIconSetting,tourGuideSetting;
    /**
     * Public and static, so the last showcase built can be reached without an adapter instance.
     */
    public static MaterialShowcaseView tourTarget;



    public EmergencyContactAdapter(Activity act, ArrayList<EmergencyContact> contact, int spanCount) {
        super(act, contact, spanCount);
        // contacts keeps the caller's list, while the superclass reorders its own copy. getView
        // reads that copy through getItemAt.
        contacts = contact;
        activity = act;
    }

    /**
     * Draws an antialiased oval that fills the bitmap's bounds, then draws the source with SRC_IN
     * so only the pixels inside the oval remain on a transparent background. A 100x60 input gives
     * a 100x60 ellipse, not a circle. The input is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap makeCircular(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The colour only forms the mask, and SRC_IN replaces it with the source pixels.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmergencyContactHolder emergencyContactHolder;
        // The cast is not guarded, so the activity must implement MenuListener or binding throws.
        host = (MenuListener) activity;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.emergency_contacts, null);

            emergencyContactHolder = new EmergencyContactHolder(convertView);
            convertView.setTag(emergencyContactHolder);
        } else {
            emergencyContactHolder = (EmergencyContactHolder) convertView.getTag();
        }

        // Preferences are read on every bind, so a changed setting shows on the next redraw. A
        // missing key reads as "" and matches neither "Visible" check.
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        removeIconSetting = prefs.getString("RemoveIcon", "");
        tourGuideSetting = prefs.getString("TourGuide", "");

        final EmergencyContact contact = getItemAt(position);

        if (contact != null) {

            // A contact whose name equals its phone number, ignoring case, is labelled with the
            // no_name string instead of the number.
            if (contact.getName().equalsIgnoreCase(contact.getPhoneNumber())) {
                emergencyContactHolder.typeView.setText(activity.getResources().getString(R.string.no_name));
            } else {
                emergencyContactHolder.typeView.setText(contact.getName());
            }
            emergencyContactHolder.nameView.setText(contact.getImage());

            // The label is hidden whenever getImage() is empty, even though it holds the name.
            if (contact.getImage().equalsIgnoreCase("")) {
                emergencyContactHolder.typeView.setVisibility(View.GONE);
            } else {
                emergencyContactHolder.typeView.setVisibility(View.VISIBLE);
            }

            // A non-empty phone number is also required, so empty tiles never show the remove
            // icon.
            if (removeIconSetting.equalsIgnoreCase("Visible") && !contact.getPhoneNumber().equalsIgnoreCase("")) {
                emergencyContactHolder.removeIcon.setVisibility(View.VISIBLE);
            } else{
                emergencyContactHolder.removeIcon.setVisibility(View.GONE);
            }


            if (contact.getGroupName().equalsIgnoreCase("")) {
                // Clears any bitmap left from a recycled tile before a placeholder is chosen. An
                // empty phone number gets the add-contact plus image, and any other number gets
                // the default face.
                emergencyContactHolder.photoView.setImageBitmap(null);
                if (contact.getPhoneNumber().equalsIgnoreCase("")) {
                    emergencyContactHolder.photoView.setImageResource(R.drawable.add_contacts_plus);
                } else {
                    emergencyContactHolder.photoView.setImageResource(R.drawable.no_photo_male);
                }
            } else {
                try {
                    // If decoding or cropping throws, the exception is printed and the image view
                    // is left as it was.
                    Bitmap recordImage = AppHelper.base64ToBitmap(contact.getGroupName());
                    emergencyContactHolder.photoView.setImageBitmap(makeCircular(recordImage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Shown only for the tile at position 2 and only while the preference reads "Visible".
            // Writing "Gone" afterwards stops later binds from showing it again, and apply() saves
            // asynchronously.
            if(position == 2 && tourGuideSetting.equalsIgnoreCase("Visible")){
                tourTarget = new MaterialShowcaseView.Builder(activity)
                        .setTarget(emergencyContactHolder.photoView)
                        .setDismissText("" + activity.getResources().getString(R.string.GOT_IT))
                        .setContentText("" + activity.getResources().getString(R.string.long_press))
                        .setDelay(500)
                        .show();
                prefsEditor = prefs.edit();
                prefsEditor.putString("TourGuide","Gone");
                prefsEditor.apply();
            }

            // Rebuilt on every bind so the dialog acts on the contact the tile currently shows.
            emergencyContactHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle("");
                    builder.setMessage("" + activity.getResources().getString(R.string.delete_contact))
                            .setCancelable(false)
                            .setPositiveButton("" + activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    EmergencyCallDao emergencyCallDao = new EmergencyCallDao(activity);
                                    // The id is passed as a string. Neither list here changes, and
                                    // the host's onContactsChanged is left to refresh the grid
                                    // after the DAO is closed.
                                    emergencyCallDao.deleteEmergencyCall("" + contact.getId());
                                    emergencyCallDao.close();
                                    host.onContactsChanged();
                                }
                            })
                            .setNegativeButton("" + activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Dismisses the dialog without deleting anything.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog customAlert = builder.create();
                    customAlert.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the tile's child views, found once per inflated tile.
     */
    class EmergencyContactHolder {
        public TextView typeView;
        public TextView nameView;
        ImageView photoView;
        ImageView removeIcon;
        RelativeLayout contactLayout;
        LinearLayout detailLayout;


        private EmergencyContactHolder(View v) {
            typeView = (TextView) v.findViewById(R.id.uTextTypeContact);
            nameView = (TextView) v.findViewById(R.id.uTextNameContact);
            photoView = (ImageView) v.findViewById(R.id.uContactImgView);
            removeIcon = (ImageView) v.findViewById(R.id.uRemoveContactIcon);
            contactLayout = (RelativeLayout) v.findViewById(R.id.uRelativeLayoutContact);
            detailLayout = (LinearLayout) v.findViewById(R.id.uLinerDetail);
        }
    }
}
