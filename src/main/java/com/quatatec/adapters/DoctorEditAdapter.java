/*
 * Binds Contact doctors into editable rows. Each row shows the name and phone number, each
 * prefixed with four spaces. Tapping a row passes the doctor's name, number and id as strings in a
 * Bundle to host.showUpdateDoctorDialog. The delete icon deletes the doctor by id through
 * ContactDao and then asks the host to reload. host is set by casting the activity to MenuListener
 * on each bind. Rows are recycled through a DoctorEditHolder kept in the view tag.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.ContactDao;
import com.quatatec.model.Contact;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class DoctorEditAdapter extends ArrayAdapter<Contact> {

    Activity activity;
    ArrayList<Contact> doctors;
    MenuListener host;

    public DoctorEditAdapter(Activity context, ArrayList<Contact> objects) {
        super(context, R.layout.doctor_edit_info_adapter, objects);
        activity = context;
        doctors = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // A failed cast is caught and printed, and host keeps its previous value.
            host = (MenuListener) activity;

        } catch (Exception e) {
            e.printStackTrace();
        }

        View customView = convertView;
        if (customView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            customView = inflater.inflate(R.layout.doctor_edit_info_adapter, parent, false);

            DoctorEditHolder doctorViewHolder = new DoctorEditHolder();
            doctorViewHolder.parentLayout = (RelativeLayout) customView.findViewById(R.id.uParentLayout);
            doctorViewHolder.nameView = (TextView) customView.findViewById(R.id.uName);
            doctorViewHolder.phoneView = (TextView) customView.findViewById(R.id.uPhoneNumber);
            doctorViewHolder.deleteIcon = (ImageView) customView.findViewById(R.id.uDeleteIcon);
            customView.setTag(doctorViewHolder);
        }

        // doctors is the list the ArrayAdapter was built with, so position indexes it directly.
        if (doctors != null) {
            DoctorEditHolder holder = (DoctorEditHolder) customView.getTag();
            holder.nameView.setText("    " + doctors.get(position).getName());
            holder.phoneView.setText("    " + doctors.get(position).getPhone());
            // Listeners are replaced on every bind and capture the final position, so a recycled
            // row acts on the doctor it currently shows.
            holder.parentLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Concatenating with "" turns each value into a string, so an id of 7
                            // is stored as "7" and a null name as "null".
                            bundle.putString("DoctorName", "" + doctors.get(position).getName());
                            bundle.putString("DoctorNumber", "" + doctors.get(position).getPhone());
                            bundle.putString("DoctorContactID", "" + doctors.get(position).getId());
                            host.showUpdateDoctorDialog(bundle);
                        }
                    });
            holder.deleteIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This removes the row from the database only. doctors is left
                            // unchanged, so what appears next depends on host.reloadDoctors().
                            new ContactDao(activity).delete(doctors.get(position).getId());
                            host.reloadDoctors();
                        }
                    });
        }

        return customView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static class DoctorEditHolder {
        public RelativeLayout parentLayout;
        public TextView nameView;
        public TextView phoneView;
        public ImageView deleteIcon;
    }
}
