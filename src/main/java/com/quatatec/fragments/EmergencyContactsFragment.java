/*
 * Manages a grid of emergency call contacts stored through EmergencyCallDao. reloadContacts reads
 * the default calls, shows or hides the empty-state layouts, attaches a new adapter and refreshes
 * the app widgets. A tap on a tile places a call, a long press starts drag edit mode, and a drop
 * saves the new order by reassigning row ids. The options menu switches between a delete item and
 * a remove item, with the mode kept under RemoveIcon in the "pref" SharedPreferences, which
 * onDestroy clears. A TourGuide preference is set to Visible when exactly two contacts exist and
 * the key is unset, and any tap or long press sets it to Gone.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatatec.DragDrop.DynamicGridView;
import com.quatatec.adapters.EmergencyContactAdapter;
import com.quatatec.model.EmergencyContact;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.AppHelper;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.Collections;

public class EmergencyContactsFragment extends Fragment implements OnClickListener {

	/**
	 * Static, so the list from the latest reloadContacts is shared by every instance;
	 * updateMenuItems reads it.
	 */
	static ArrayList<EmergencyContact> contacts;
	public static DynamicGridView gridView;
	MenuListener callback;
	View rootView;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	EmergencyContactAdapter gridAdapter;
	/**
	 * Both are found in onCreateOptionsMenu and stay null until the menu exists.
	 */
	MenuItem deleteItem, removeItem;
	static EmergencyCallDao contactStore;
	TextView messageView;
	LinearLayout addContactLayout, descriptionLayout;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unchecked cast: a host that does not implement MenuListener throws ClassCastException
		// here.
		callback = (MenuListener) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.add_contacts, menu);
		deleteItem = menu.findItem(R.id.uDeleteIcons);
		removeItem = menu.findItem(R.id.uRemoveItem);
		// The contacts may already be loaded by onCreateView, so the menu items are set to match
		// them straight away.
		updateMenuItems();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.emergency_add_contacts, container, false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		callback.onTitleChanged(getActivity().getResources().getString(R.string.emergency_call));
		gridView = (DynamicGridView) rootView.findViewById(R.id.uGridView);
		messageView = (TextView) rootView.findViewById(R.id.uMessageTextView);
		addContactLayout = (LinearLayout) rootView.findViewById(R.id.uLinerLayoutAdd);
		descriptionLayout = (LinearLayout) rootView.findViewById(R.id.uLinerLayoutDesc);
		addContactLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact();
			}
		});
		String message = ""
				+ getActivity().getString(
						R.string.plz_add_emergency_add_btn)
						+ " <font color='black'>Add button</font>.";

		// Html.fromHtml renders the font tag, so the closing words appear in black after the
		// localized prompt.
		messageView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
		// Must come after the views above are found, because it toggles the two layouts and sets
		// the grid adapter.
		reloadContacts();

		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts drag edit mode at the pressed tile. Returning true consumes the event, so
				// the click listener does not also fire.
				gridView.startEditMode(position);

				// Once the tour hint is showing, any interaction with the grid hides it for good
				// by storing Gone.
				if (prefs.getString("TourGuide", "").equalsIgnoreCase("Visible")) {
					editor = prefs.edit();
					editor.putString("TourGuide", "Gone");
					editor.commit();
				}
				return true;
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (prefs.getString("TourGuide", "").equalsIgnoreCase("Visible")) {
					editor = prefs.edit();
					editor.putString("TourGuide", "Gone");
					editor.commit();
				}
				
				EmergencyContact contact = (EmergencyContact) gridView
						.getItemAtPosition(position);

				// A tile with an empty number does nothing. Otherwise ACTION_CALL dials at once,
				// which needs the CALL_PHONE permission.
				if (!contact.getPhoneNumber().equalsIgnoreCase("")) {

					Intent i = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhoneNumber()));
					startActivity(i);
				}
			}

		});

		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				if (gridView.isEditMode()) {
					gridView.stopEditMode();
				}

				// The existing row ids are reused in ascending order, in the new grid order, as the
				// list is read back by id. For example, ids 3, 5 and 9 with the grid now showing B,
				// A, C give B=3, A=5, C=9.
				ArrayList<Integer> rowIds = new ArrayList<Integer>();

				for (int i = 0; i < gridAdapter.getCount(); i++) {
					rowIds.add(gridAdapter.getItemAt(i).getId());
				}

				Collections.sort(rowIds);

				EmergencyCallDao contactStore = new EmergencyCallDao(getActivity());

				// Save each contact in its new grid position, reusing the sorted row ids
				for (int i = 0; i < gridAdapter.getCount(); i++) {

					EmergencyContact contact = gridAdapter.getItemAt(i);
					contact.setId(rowIds.get(i));

					contactStore.updateEmergencyCall(contact);
				}
				// Reloading from the database makes the grid show the saved order with the
				// reassigned ids.
				reloadContacts();
			}

		});

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the remove-mode flag, so a new instance starts with the delete item showing when
		// contacts exist.
		editor = prefs.edit();
		editor.remove("RemoveIcon");
		editor.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			callback.openScreen(34,
					null);
			// Home returns true here without calling the superclass.
			return true;
		case R.id.uDeleteIcons:

			// Enters remove mode. It swaps the two items and stores Visible before reloading, so
			// updateMenuItems keeps the same pairing.
			deleteItem.setVisible(false);
			removeItem.setVisible(true);
			editor = prefs.edit();
			editor.putString("RemoveIcon", "Visible");
			editor.commit();
			reloadContacts();

			break;
		case R.id.uAddContactMenu:

			// Leaves remove mode first if it is active; with the default "Gone", a missing key
			// counts as inactive.
			if (prefs.getString("RemoveIcon", "Gone").equalsIgnoreCase(
					"Visible")) {
				showDeleteIcon();
			}

			pickContact();

			return true;
		case R.id.uRemoveItem:
			showDeleteIcon();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void reloadContacts() {
		contactStore = new EmergencyCallDao(getActivity());
		// The DAO is closed right after reading, so every reload opens a new one.
		contacts = contactStore.getDefaultCalls();
		contactStore.close();

		if (contacts.size() == 0) {
			addContactLayout.setVisibility(View.VISIBLE);
			descriptionLayout.setVisibility(View.VISIBLE);
		} else {
			addContactLayout.setVisibility(View.GONE);
			descriptionLayout.setVisibility(View.GONE);
			
			if(contacts.size() == 2){
				
				
				// Seeds the tour hint once: only when exactly two contacts exist and the key has
				// never been set. A stored Visible or Gone is left as it is.
				if(prefs.getString("TourGuide", "").equalsIgnoreCase("")){
					
					editor = prefs.edit();
					editor.putString("TourGuide", "Visible");
					editor.commit();
					
				}
				
			}
			
		}

		// A new adapter replaces the old one on every reload, and the drop handler reads the order
		// from whichever one is current.
		gridAdapter = new EmergencyContactAdapter(getActivity(), contacts, 3);

		gridView.setAdapter(gridAdapter);

		AppHelper.updateWidgets(getActivity());

		// deleteItem is null until the options menu is created, so the first reload from
		// onCreateView skips the menu update.
		if (deleteItem != null) {
			updateMenuItems();
		}

	}

	public void updateMenuItems() {

		try {

			// With no contacts both items are hidden; otherwise the RemoveIcon flag decides which
			// of the two is shown. Exceptions are printed and ignored.
			if (contacts != null && contacts.size() > 0) {

				if (prefs.getString("RemoveIcon", "").equalsIgnoreCase(
						"Visible")) {
					deleteItem.setVisible(false);
					removeItem.setVisible(true);
				} else {
					deleteItem.setVisible(true);
					removeItem.setVisible(false);
				}

			} else {
				deleteItem.setVisible(false);
				removeItem.setVisible(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the phone's contact picker. Started from the activity, so the result with request code
	 * 1 arrives in the activity's onActivityResult, not in this fragment.
	 */
	public void pickContact() {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		getActivity().startActivityForResult(i, 1);
	}

	public void showDeleteIcon() {
		// Leaves remove mode: shows the delete item again, stores Gone and reloads the grid.
		deleteItem.setVisible(true);
		removeItem.setVisible(false);
		editor = prefs.edit();
		editor.putString("RemoveIcon", "Gone");
		editor.commit();
		reloadContacts();
	}
	
	  @Override
	  public void onStart() {
	    super.onStart();
	    // Reports this screen under a fixed name each time the fragment starts.
	    AnalyticsApplication.sendScreenView(getActivity(),"EmergencyCallFragment");
	  }
}
