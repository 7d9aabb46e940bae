/*
 * Binds AppInfo entries to rows of more_app_info_view. Each row shows the app's icon, loaded by
 * Glide from its URL, along with its title and description, and tapping the whole row opens the
 * app. Views are recycled through a ViewHolder kept in each row's tag.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.models.AppInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppInfoAdapter extends ArrayAdapter<AppInfo>
{
	Activity activity;
	ArrayList<AppInfo> apps;

	public AppInfoAdapter(Activity activity, ArrayList<AppInfo> list)
	{
		super(activity, R.layout.more_app_info_view, list);
		this.activity = activity;
		this.apps = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The holder is created and tagged only when a row is inflated; recycled rows reuse the
		// tag that is read back below.
		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(
					R.layout.more_app_info_view, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.uParentLayout);
			holder.icon = (ImageView) convertView.findViewById(R.id.uAppIcon);
			holder.title = (TextView) convertView.findViewById(R.id.uAppTitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.uAppDesc);

			convertView.setTag(holder);

		}
		final AppInfo app = apps.get(position);
		if (app != null)
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Glide.with(activity).load(app.getIconUrl()).into(holder.icon);
			holder.title.setText(app.getTitle());
			holder.description.setText(app.getDescription());
			// The listener is set again on every bind so it captures this position's app, not the
			// app a recycled row showed before.
			holder.parentLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Open the app's own URI; fall back to its store page if that fails
					try
					{
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW, Uri.parse(app
										.getUri())));
					}
					catch (Exception e)
					{
						// startActivity throws when no activity handles the app's URI, which lands
						// here and opens its store URL instead.
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW, Uri.parse(app.getAppStoreUrl())));
					}
				}
			});

		}
		return convertView;

	}

	static class ViewHolder
	{
		LinearLayout parentLayout;
		ImageView icon;
		TextView title;
		TextView description;

	}
}
