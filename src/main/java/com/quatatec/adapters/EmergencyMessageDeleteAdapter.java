/*
 * Binds LocationRecord rows with the same emergency_msg_adapter layout as the template list,
 * showing each record's note. The activity serves as the ActionListener host, and a tap on the
 * delete icon goes through SuggestionMessageDao. Rows are recycled through a MessageDeleteHolder
 * kept in the view tag, so the child views are looked up only when a row is first inflated.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.callbacks.ActionListener;
import com.quatatec.database.SuggestionMessageDao;
import com.quatatec.model.LocationRecord;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

/*
    Lists messages; the delete icon is shown only for entries flagged "1".
 */
public class EmergencyMessageDeleteAdapter extends ArrayAdapter<LocationRecord> {

    Activity activity;
    ArrayList<LocationRecord> messages;
    ActionListener host;

    public EmergencyMessageDeleteAdapter(Activity activity, ArrayList<LocationRecord> messages) {
        super(activity, R.layout.emergency_msg_adapter, messages);
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // The cast is repeated on every bind. An activity that is not an ActionListener has
            // the exception printed, and host keeps its previous value.
            host = (ActionListener) activity;

        } catch (Exception e) {
            e.printStackTrace();
        }

        View customView = convertView;
        if (customView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            customView = inflater.inflate(R.layout.emergency_msg_adapter, parent, false);

            MessageDeleteHolder msgViewHolder = new MessageDeleteHolder();
            msgViewHolder.titleView = (TextView) customView.findViewById(R.id.uAppTitle);
            msgViewHolder.deleteIcon = (ImageView) customView.findViewById(R.id.udeleteIcon);
            customView.setTag(msgViewHolder);
        }


        // messages is the list passed to the ArrayAdapter superclass, so position indexes it
        // directly.
        final LocationRecord record = messages.get(position);
        if (record != null) {

            MessageDeleteHolder holder = (MessageDeleteHolder) customView.getTag();
            holder.titleView.setText(record.getNote());
            // The listener is replaced on every bind and captures the final record, so a recycled
            // row deletes the record it currently shows.
            holder.deleteIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuggestionMessageDao messageDao = new SuggestionMessageDao(activity);
                            // The record is removed from the database only. The DAO is closed,
                            // then the deletion is reported through host.showMessageDialog with the tag
                            // "Delete".
                            messageDao.deleteSuggestion(record.getId());
                            messageDao.close();
                            host.showMessageDialog("Delete");
                        }
                    });

            // Both branches set visibility because recycled rows may carry the icon state of the
            // row shown before.
            if(record.getTitle().equalsIgnoreCase("1")) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }else{
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }

        return customView;
    }

    /**
     * Holds the row's two child views, found once per inflated row.
     */
    static class MessageDeleteHolder {
        ImageView deleteIcon;
        TextView titleView;

    }
}
