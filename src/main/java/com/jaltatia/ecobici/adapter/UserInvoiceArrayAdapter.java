/*
 * Fills invoice list rows with the id, formatted amount and date, an electric marker and an
 * optional month header. The three text views are looked up once when a row is inflated and kept
 * in the view's tag. The header, month label and marker are looked up again on every bind.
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
import com.jaltatia.ecobici.model.UserInvoice;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.List;

public class UserInvoiceArrayAdapter extends ArrayAdapter<UserInvoice> {
	Context context;

	public UserInvoiceArrayAdapter(Context context, int resourceId,
			List<UserInvoice> invoices) {
		super(context, resourceId, invoices);
		this.context = context;
	}

	private class ViewHolder {
		TextView txtInvoiceId;
		TextView txtAmount;
		TextView txtDate;
		TableRow headerLayout;
		TextView txtDay;
		ImageView elec_invoice_image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInvoice invoice = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_invoice_row, null);
			viewHolder = new ViewHolder();
			viewHolder.txtInvoiceId = convertView
					.findViewById(R.id.invo_id);
			viewHolder.txtAmount = convertView
					.findViewById(R.id.amount);
			viewHolder.txtDate = convertView
					.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The invoice id and amount are turned into text with toString, so neither may be null;
		// the amount string goes to MixUtils.getCurrency with the invoice's currency id.
		viewHolder.txtInvoiceId.setText(invoice.getInvoiceId().toString());
		viewHolder.txtAmount.setText(MixUtils.getCurrency(
				invoice.getAmount().toString(), invoice.getCurrencyId()));
		viewHolder.txtDate.setText(MixUtils.formatDateDDMMYYHH(
				invoice.getDate(), context));
		viewHolder.headerLayout = convertView.findViewById(R.id.invoice_header);
		viewHolder.txtDay = convertView.findViewById(R.id.txtDay);
		viewHolder.elec_invoice_image = convertView.findViewById(R.id.elec_invoice_image);

        // Visibility is set in both branches because a recycled row may still carry the marker
        // state of its previous invoice.
        if(!invoice.isElectric()){
			viewHolder.elec_invoice_image.setVisibility(View.GONE);
		} else {
			viewHolder.elec_invoice_image.setVisibility(View.VISIBLE);
		}

		
		// Rows with header 1 show the invoice date's month and year, capitalized, as a section
		// title; all others hide the header.
		if(invoice.getHeader()==1){
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
			String month = MixUtils.getMMYYYY(invoice.getDate(), context);
			viewHolder.txtDay.setText(MixUtils.capitalize(month));
		} else {
			viewHolder.headerLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}
