/*
 * Binds Contact doctors into read-only rows. Each row shows the name and the phone number, each
 * prefixed with four spaces, and hides the delete icon. Rows are recycled through a
 * DoctorContactHolder kept in the view tag, so the child views are looked up only when a new row
 * is inflated.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.model.Contact;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class DoctorContactAdapter extends ArrayAdapter<Contact> {

    Activity activity;
    ArrayList<Contact> doctors;
    MenuListener host;

    public DoctorContactAdapter(Activity context, ArrayList<Contact> objects) {
        super(context, R.layout.doctor_contact_info_adapter, objects);
        activity = context;
        doctors = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A ClassCastException from an activity that is not a MenuListener is caught and printed,
        // and host keeps its previous value.
        try {
            host = (MenuListener) activity;

        } catch (Exception e) {
            e.printStackTrace();
        }

        View customView = convertView;
        if (customView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The parent is passed for layout parameters but the row is not attached, because the
            // list attaches it itself.
            customView = inflater.inflate(R.layout.doctor_contact_info_adapter, parent, false);

            DoctorContactHolder doctorViewHolder = new DoctorContactHolder();
            doctorViewHolder.parentLayout = (RelativeLayout) customView.findViewById(R.id.uParentLayout);
            doctorViewHolder.nameView = (TextView) customView.findViewById(R.id.uName);
            doctorViewHolder.phoneView = (TextView) customView.findViewById(R.id.uPhoneNumber);
            doctorViewHolder.deleteIcon = (ImageView) customView.findViewById(R.id.uDeleteIcon);
            customView.setTag(doctorViewHolder);
        }

        // doctors is the same list given to the ArrayAdapter superclass, so position matches
        // getCount.
        if (doctors != null) {
            DoctorContactHolder holder = (DoctorContactHolder) customView.getTag();
            // The four leading spaces are part of the text, so a name "A" is displayed as "    A".
            holder.nameView.setText("    " + doctors.get(position).getName());
            holder.phoneView.setText("    " + doctors.get(position).getPhone());
            // Visibility is set on every bind, so a recycled row never shows the icon.
            holder.deleteIcon.setVisibility(View.GONE);
        }

        return customView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static class DoctorContactHolder {
        public RelativeLayout parentLayout;
        public TextView nameView;
        public TextView phoneView;
        public ImageView deleteIcon;
    }
}
