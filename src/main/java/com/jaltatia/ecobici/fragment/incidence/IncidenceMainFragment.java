/*
 * Menu screen of incident categories. onCreateView sets the activity title, renders the website
 * link from an HTML string, and gives each category image a click handler. Each handler swaps the
 * matching report fragment into R.id.container and adds the swap to the back stack, so Back
 * returns here. The two bicycle entries commit their transaction inline with a tag, while the
 * other four go through callFragment, which also changes the title. sendUserToEmailManager opens
 * an email chooser with a preset recipient and subject.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;

public class IncidenceMainFragment extends Fragment {


    public IncidenceMainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title uses report_problem; callFragment later switches it to problem_report on the
        // sub-screens it opens.
        getActivity().setTitle(getResources().getString(R.string.report_problem));
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.incidence_main, container, false);
        ImageView inc_bicycle = view.findViewById(R.id.inc_bicycle);
        ImageView inc_electric_bicycle = view.findViewById(R.id.inc_electric_bicycle);
        TextView linkToWeb = view.findViewById(R.id.inc_link);

        // Html.fromHtml turns the markup in the website string into spans, and LinkMovementMethod
        // makes any links in it respond to taps.
        linkToWeb.setText(Html.fromHtml(getString(R.string.website)));
        linkToWeb.setMovementMethod(LinkMovementMethod.getInstance());
        linkToWeb.setClickable(true);

        inc_bicycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InBicycleFragment fragment = new InBicycleFragment();
                // Tagged "InBicycle" so the fragment can be found by tag; the activity title is
                // not changed on this path.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment, "InBicycle").commit();

            }
        });

        inc_electric_bicycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InElectricBicycleFragment fragment = new InElectricBicycleFragment();
                // Same pattern under the tag "InElectricBicycle", also leaving the title as set
                // above.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment, "InElectricBicycle").commit();
            }
        });

        ImageView inc_station = view.findViewById(R.id.inc_station);
        inc_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InStationFragment fragment = new InStationFragment();

                callFragment(fragment);
            }
        });


        ImageView inc_lost = view.findViewById(R.id.inc_lost);
        inc_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InLostCardFragment fragment = new InLostCardFragment();
                callFragment(fragment);
            }
        });

        ImageView inc_bicycle_not_rec = view.findViewById(R.id.inc_bicycle_not_rec);
        inc_bicycle_not_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InNotRecBikeFragment fragment = new InNotRecBikeFragment();
                callFragment(fragment);

            }
        });

        ImageView inc_other = view.findViewById(R.id.inc_other);
        inc_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InCommentsFragment fragment = new InCommentsFragment();
                callFragment(fragment);
            }
        });

        return view;
    }

    /**
     * ACTION_SEND with the message/rfc822 type limits the chooser to apps that take mail; the
     * recipient array and subject come from string resources.
     */
    private void sendUserToEmailManager() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL , new String[]{getContext().getString(R.string.others_report_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.others_report_subject));

        // If no app can handle the intent, startActivity throws ActivityNotFoundException, which
        // is caught to show a short toast instead.
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null fragment is ignored; otherwise the container content is replaced without a tag and
     * added to the back stack, then the title changes. The fragment must be attached, since
     * getActivity is dereferenced.
     */
    protected void callFragment(Fragment fragment) {
        if(fragment!=null) {
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
            getActivity().setTitle(getActivity().getResources().getString(R.string.problem_report));
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }




}
