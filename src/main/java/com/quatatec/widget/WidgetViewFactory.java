/*
 * Supplies the rows of a collection widget. Each time the host reports that the data changed, the
 * default emergency contacts are reloaded from EmergencyCallDao, and each row is built from one of
 * them with its name, its picture and a fill-in intent carrying the number. The list starts empty,
 * so the count is zero until the first onDataSetChanged call.
 */
package com.quatatec.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ice.QuataTec.gen.R;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.model.EmergencyContact;
import com.quatatec.utils.AppHelper;

import java.util.ArrayList;

/**
 * The widget's grid rows: the saved default emergency contacts, each with its picture and name.
 * A tap fills the number into the "Call" extra of the widget's CallWidgetActivity template.
 */
public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private ArrayList<EmergencyContact> contacts = new ArrayList<EmergencyContact>();

    /**
     * The intent is not kept; the rows depend only on the database.
     */
    public WidgetViewFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        contacts = new EmergencyCallDao(context).loadDefaultCalls();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        EmergencyContact contact = contacts.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        row.setTextViewText(R.id.uWidgetName, contact.getName());
        // The image column comes back in groupName (see EmergencyCallDao).
        if (contact.getGroupName().equals("")) {
            // Empty text means no saved picture, so the bundled drawable is shown; any other value
            // is decoded from Base64 into a bitmap.
            row.setImageViewResource(R.id.uWidgetImage, R.drawable.no_photo_male);
        } else {
            row.setImageViewBitmap(R.id.uWidgetImage, AppHelper.base64ToBitmap(contact.getGroupName()));
        }
        // The fill-in intent is merged into the widget's pending-intent template, so each row
        // carries only its own number under "Call".
        row.setOnClickFillInIntent(R.id.uWidgetItem, new Intent().putExtra("Call", contact.getPhoneNumber()));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the database ids; with hasStableIds true, the host can match rows across
        // reloads by them.
        return contacts.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Empties the list so getCount reports zero after teardown.
        contacts.clear();
    }
}
