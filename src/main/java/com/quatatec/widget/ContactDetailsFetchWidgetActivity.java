/*
 * Lets the user pick a phone number from the contacts, stores it as an emergency contact and
 * refreshes the widgets. onCreate records the screen size in AppState and opens the phone picker
 * with request code 1. onActivityResult hands a successful result to loadContactFromIntent, which
 * reads number, name, contact id and phone type into fields and calls saveContact. saveContact
 * builds a square thumbnail from the photo or from initials, skips numbers already stored, inserts
 * the rest through EmergencyCallDao and closes the activity.
 */
package com.quatatec.widget;

import android.content.Context;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.quatatec.database.EmergencyCallDao;
import com.quatatec.model.EmergencyContact;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.Palette;
import com.ice.QuataTec.gen.R;

import java.io.IOException;
import java.io.InputStream;

public class ContactDetailsFetchWidgetActivity extends Activity {
    private static final String TAG = "ContactDetailsFetchWidgetActivity";
    Uri contactUri;
    String callExtra;
    SharedPreferences prefs;
    private String contactId;
    String contactName = null;
    String contactType = null;
    String phoneNumber = null;
    Bitmap contactThumbnail = null;
    Bitmap contactPhoto = null;
    String accountType = "default";

    private void loadContactFromIntent(Intent data) {
        // Number and type are reset first, so with an empty cursor phoneNumber stays null and
        // saveContact reports that there is no number.
        accountType = "default";
        phoneNumber = null;
        contactType = "Mobile";

        // data1 is the phone number and data2 its type in the phone data table; the number is read
        // by position 0, the other columns by name.
        String[] projection = {"data1", "display_name", "contact_id", "data2"};
        Uri phoneContactUri = data.getData();

        if (phoneContactUri == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(phoneContactUri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // If several rows come back the last one wins, since each pass overwrites the fields.
            while (cursor.moveToNext()) {
                phoneNumber = cursor.getString(0);
                contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                // Phone types 1, 2 and 3 are home, mobile and work; any other type keeps the
                // "Mobile" set above.
                switch (cursor.getInt(cursor.getColumnIndex("data2"))) {
                    case 1:
                        contactType = "Home";
                        break;
                    case 2:
                        contactType = "Mobile";
                        break;
                    case 3:
                        contactType = "Work";
                        break;
                }
            }
        } finally {
            cursor.close();
        }

        saveContact();

    }

    /**
     * Opens the contact's photo stream by id and decodes it; returns null when there is no photo
     * or decoding fails. The bitmap is also kept in contactPhoto and the URI in contactUri.
     */
    public Bitmap loadContactPhoto(long contactId) {
        contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
        if (input == null) {
            return null;
        }
        if (input != null) {
            try {
                contactPhoto = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (contactPhoto == null) {
            return null;
        }
        return contactPhoto;
    }

    public void saveContact() {

        // Thumbnail side: a quarter of the screen width less a tenth
        int imageWidth, imageHeight;
        // Needs AppState.screenWidth, which onCreate sets to the screen width. Example: 1080 - 108 = 972,
        // and 972 / 4 = 243 px.
        imageWidth = AppState.screenWidth;
        imageHeight = AppState.screenWidth / 10;
        imageWidth = imageWidth - imageHeight;
        imageHeight = imageWidth / 4;

        try {
            if (contactId != null) {
                Bitmap oldbitmap = loadContactPhoto(Long.parseLong(contactId));
                if (oldbitmap != null) {
                    // imageHeight serves as both sides, so the photo is scaled and center-cropped
                    // to a square.
                    contactThumbnail = ThumbnailUtils.extractThumbnail(oldbitmap, imageHeight, imageHeight);
                } else {
                    int selectedColor = Palette.defaultPalette.pickColor();
                    String text = "";
                    try {
                        // A one-character name is used whole, otherwise its first two characters,
                        // skipping a leading plus, so "+4471" gives "44". For a two-character name
                        // starting with +, substring(1, 3) throws and the catch keeps the first
                        // two characters; a null name leaves text empty.
                        if (contactName.length() > 0) {
                            if (contactName.length() == 1) {
                                text = contactName;
                            } else {
                                text = contactName.substring(0, 2);
                                if (text.startsWith("+")) {
                                    text = contactName.substring(1, 3);
                                }
                            }
                        } else {
                            text = "No Name";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Draws the text in white at 30 dp on the palette color, at the same square
                    // size as a photo thumbnail.
                    Bitmap defaultOverLay = AppHelper.createTextBitmap(text, AppHelper.dpToPixels(30.0F, this), Color.WHITE, imageHeight, imageHeight, selectedColor);
                    contactThumbnail = defaultOverLay;
                }
            }
        } catch (Exception e) {
            // Any failure above, such as a non-numeric contact id, leaves no thumbnail; the
            // contact can still be saved with an empty image string.
            contactThumbnail = null;
            e.printStackTrace();
        }

        try {
            if (phoneNumber == null) {
                Toast.makeText(this, "" + getResources().getString(R.string.no_phoneNumber), Toast.LENGTH_SHORT).show();
                AppHelper.updateWidgets(this);
                return;
            }

            if (phoneNumber == null) {
                Toast.makeText(this, "" + getResources().getString(R.string.no_phoneNumber), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {

                EmergencyCallDao mdatabase = new EmergencyCallDao(this);

                // Numbers are compared ignoring case against loadDefaultCalls; a match shows a
                // toast and closes without inserting or updating the widgets.
                for (EmergencyContact emergencyContact : mdatabase.loadDefaultCalls()) {
                    if (emergencyContact.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                        Toast.makeText(this, "" + getResources().getString(R.string.contact_exist), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }

                EmergencyContact MiniContact = new EmergencyContact();
                // parseInt throws on a null or non-numeric id; the catch below shows the no-number
                // toast and finishes, and execution still reaches updateWidgets afterwards.
                MiniContact.setContactId(Integer.parseInt(contactId));
                MiniContact.setName(contactName);
                MiniContact.setPhoneNumber(phoneNumber);
                // The Base64 thumbnail goes into the group name field and the phone type into the
                // image field; no thumbnail is stored as an empty string.
                MiniContact.setGroupName(contactThumbnail != null ? AppHelper.bitmapToBase64(contactThumbnail) : "");
                MiniContact.setImage(contactType);
                MiniContact.setType(accountType);
                MiniContact.setStatus("ACTIVE");

                mdatabase.insertEmergencyCall(MiniContact);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "" + getResources().getString(R.string.no_phoneNumber), Toast.LENGTH_SHORT).show();
            finish();
        }

        AppHelper.updateWidgets(this);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == -1) {
            loadContactFromIntent(data);
        } else {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        callExtra = getIntent().getStringExtra("Call");


        DisplayMetrics metrics = new DisplayMetrics();


        // AppState must hold the screen size before saveContact runs, since the thumbnail size is
        // derived from screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AppState.screenHeight = metrics.heightPixels;
        AppState.screenWidth = metrics.widthPixels;

        Intent pick = new Intent("android.intent.action.PICK", Contacts.CONTENT_URI);
        // The phone MIME type makes the picker return a phone data row, which matches the
        // projection in loadContactFromIntent; request code 1 is the one onActivityResult accepts.
        pick.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(pick, 1);
    }
}
