/*
 * Fills ride usage rows with start and end dates and stations, an electric marker and an optional
 * month header. A row's seven views are looked up once when it is inflated and reused through the
 * tag, so a bind only sets text and visibility.
 */
package com.jaltatia.ecobici.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.model.UserUsage;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.List;

public class UserUsageArrayAdapter extends ArrayAdapter<UserUsage> {
	Context context;
	
	public UserUsageArrayAdapter(Context context, int resourceId,
			List<UserUsage> usages) {
		super(context, resourceId, usages);
		this.context = context;
	}

	private class ViewHolder {
		TextView txtDateStart;
		TextView txtDateEnd;
		TextView txtStationStart;
		TextView txtStationEnd;
		TableRow headerLayout;
		TextView txtDay;
		ImageView elec_usage_image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserUsage usage = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with the parent and false applies the list's layout params without
			// attaching the row, which getView returns itself.
			convertView = inflater.inflate(R.layout.user_usage_row, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.txtDateStart = convertView
					.findViewById(R.id.date_start);
			viewHolder.txtDateEnd = convertView
					.findViewById(R.id.date_end);
			viewHolder.txtStationStart = convertView
					.findViewById(R.id.station_start);
			viewHolder.txtStationEnd = convertView
					.findViewById(R.id.station_end);
			viewHolder.headerLayout = convertView.findViewById(R.id.usage_header);
			viewHolder.txtDay = convertView.findViewById(R.id.txtDay);
            viewHolder.elec_usage_image = convertView.findViewById(R.id.elec_usages_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtDateStart.setText(MixUtils.formatDateDDMMYYHH(
				usage.getDateStart(), context));
		viewHolder.txtDateEnd.setText(MixUtils.formatDateDDMMYYHH(
				usage.getDateEnd(), context));
		// Station names are shown exactly as the usage holds them.
		viewHolder.txtStationStart.setText(usage.getStationStart());
		viewHolder.txtStationEnd.setText(usage.getStationEnd());

        // Visibility is set in both branches so a recycled row drops the marker of the usage it
        // showed before.
        if(!usage.isElectric()){
            viewHolder.elec_usage_image.setVisibility(View.GONE);
        } else {
            viewHolder.elec_usage_image.setVisibility(View.VISIBLE);
        }


		// A header row titles its section with the start date's month and year, capitalized, and
		// other rows hide the header.
		if(usage.getHeader()==1){
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
			String month = MixUtils.getMMYYYY(usage.getDateStart(), context);
			viewHolder.txtDay.setText(MixUtils.capitalize(month));
		} else {
			viewHolder.headerLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}
