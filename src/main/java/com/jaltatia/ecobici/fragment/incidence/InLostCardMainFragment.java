/*
 * Base fragment for the lost-card form. It inflates the card layout, keeps references to the email
 * and name fields, and applies the regular font from the app assets. It stays registered with the
 * event bus from view creation until onDestroy. Subclasses read the protected fields and the
 * TYPE_INCIDENT tag.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.BusProvider;

public class InLostCardMainFragment extends Fragment {
    /**
     * Incident type tag passed with reports from this screen; subclasses use it for both the task
     * and the login dialog.
     */
    public String TYPE_INCIDENT = "INC_LOST";

    protected EditText idEmail;
    protected EditText idName;
    protected EditText idFirstName;
    protected Typeface type;


    public InLostCardMainFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Balanced by the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.incidence_card, container, false);

        idEmail = view.findViewById(R.id.id_email);
        idName = view.findViewById(R.id.id_name);
        idFirstName = view.findViewById(R.id.id_first_name);

        String font = getResources().getString(R.string.font_regular);

        // The font file name comes from a string resource and is loaded from the fonts folder in
        // assets; createFromAsset throws if that file is absent.
        type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+font);

        idEmail.setTypeface(type);
        idName.setTypeface(type);
        idFirstName.setTypeface(type);


        return view;
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);

    }
}
