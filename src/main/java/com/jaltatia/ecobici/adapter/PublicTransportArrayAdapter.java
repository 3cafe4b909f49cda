/*
 * Binds public transport items to rows with name, a distance when it is not zero, and, for STATION
 * items, an icon. The icon is a placeholder when the item has none, or a bitmap decoded from the
 * app's private files under unzipped/ptrans.
 */
package com.jaltatia.ecobici.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.modelrealm.PublicTransportRealm;
import com.jaltatia.ecobici.util.MixUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Class to Implement Public Transportation Fragment Adapter
 */
public class PublicTransportArrayAdapter extends ArrayAdapter<PublicTransportRealm> {

	/**
	 * Same list as handed to the superclass; getTransport and setTransport touch only this field.
	 */
	private ArrayList<PublicTransportRealm> transport;
	private Context context;

	/**
	 * Constructor
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public PublicTransportArrayAdapter(Context context, int resource,
			ArrayList<PublicTransportRealm> objects) {
		super(context, resource, objects);

		this.transport = objects;
		this.context = context;
	}

	/**
	 * View Holder
	 */
	private class ViewHolder {
		ImageView listImage;
		TextView txtMenuName;
		TextView txtDistanceTo;
	}

	//Overwrite
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PublicTransportRealm item = getItem(position);
		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater)
				this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates and caches child views only for new rows; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pub_transport_row, null);

			holder = new ViewHolder();		               
			holder.txtMenuName = convertView.findViewById(R.id.station_name);
			holder.listImage = convertView.findViewById(R.id.list_image);
			holder.txtDistanceTo= convertView.findViewById(R.id.distance_to); 

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.txtMenuName.setText(item.getName());

		// A distance of exactly 0.0 counts as none, and the text is then cleared.
		if (item.getDistanceTo() != 0.0)
			holder.txtDistanceTo.setText(MixUtils.formatDist(item.getDistanceTo()));
		else
			holder.txtDistanceTo.setText("");

		// Only STATION items set the image; other types leave listImage as inflated or last set on
		// this row.
		if (item.getType().equals("STATION")){

			if (item.getIcon() == null || item.getIcon().equals(""))
				holder.listImage.setImageResource(R.drawable.station_blank);
			else{

				// Path is the private "filesdir" directory plus /unzipped/ptrans/ plus the icon
				// file name.
				File imgFile = new  File(context.getDir("filesdir", Context.MODE_PRIVATE)+
						"/unzipped/ptrans/"+item.getIcon());
				// decodeFile returns null for a missing or undecodable file, which clears the
				// image.
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
				holder.listImage.setImageBitmap(myBitmap);
			}      			

		}

		return convertView;
	}

	public ArrayList<PublicTransportRealm> getTransport() {
		return transport;
	}
	public void setTransport(ArrayList<PublicTransportRealm> transport) {
		this.transport = transport;
	}
}
