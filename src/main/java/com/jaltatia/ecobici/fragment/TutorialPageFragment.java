/*
 * Shows one tutorial page whose image, title and description come from resource ids passed in the
 * arguments under the three ARG_ keys.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;

public class TutorialPageFragment extends Fragment {

    public TutorialPageFragment() {
    }

    public static final String ARG_IMAGE_ID = "ARG_IMAGE_ID";
    public static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    public static final String ARG_DESC_ID = "ARG_DESC_ID";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tutorial_fragment_page, container, false);

        ImageView image = v.findViewById(R.id.tutorial_image);
        // The arguments must be set with all three keys; a missing key reads as 0, which is not a
        // valid resource id.
        image.setImageResource(getArguments().getInt(ARG_IMAGE_ID));

        TextView title = v.findViewById(R.id.title_text);
        title.setText(getArguments().getInt(ARG_TITLE_ID));

        TextView text = v.findViewById(R.id.tutorial_text);
        text.setText(getArguments().getInt(ARG_DESC_ID));

        return v;
    }
}
