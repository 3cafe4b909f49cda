/*
 * Shows a title-less dialog holding a bike-type list and an accept button that just dismisses it.
 * onCreateDialog builds the Dialog into a field, then wires the list and button from that field,
 * so setUpDialog must run before setUpViewsAndEvents. The adapter starts with an empty list.
 */
package com.jaltatia.ecobici.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.RouteTypeDialogAdapter;

import java.util.ArrayList;

public class RouteTypeDialogFragment  extends DialogFragment {
    private Dialog dialog;

    public static RouteTypeDialogFragment newInstance() {
        return new RouteTypeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setUpDialog();
        setUpViewsAndEvents();

        return dialog;
    }

    private void setUpDialog() {
        // The dialog is built by hand and kept in a field so setUpViewsAndEvents can search its
        // content view.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_route_type);
    }

    private void setUpViewsAndEvents() {
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_bike_type_dialog_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        RouteTypeDialogAdapter dialogAdapter = new RouteTypeDialogAdapter(
                new ArrayList<>()
        );
        recyclerView.setAdapter(dialogAdapter);

        Button btnAccept = dialog.findViewById(R.id.btn_bike_type_dialog_accept);
        // The bold font is loaded from the app's "fonts/" assets using the file name stored in
        // R.string.font_bold.
        btnAccept.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_bold)));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the dialog built here, and setDialog can replace it, so later calls see whatever was
     * stored last.
     */
    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

}
