/*
 * Builds the About screen each time the fragment creates its view. It sets the activity title,
 * fills the name and web address from string resources, and formats the version line with the
 * build's version name.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.BuildConfig;
import com.jaltatia.ecobici.R;

/**
 * The drawer's About screen: the app's name, its version and its web address.
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.nav_about));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        TextView name = v.findViewById(R.id.about_app_name);
        name.setText(R.string.app_name);

        TextView version = v.findViewById(R.id.about_version);
        // The about_version string must take one format argument, which receives
        // BuildConfig.VERSION_NAME.
        version.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));

        TextView web = v.findViewById(R.id.about_web);
        web.setText(R.string.web_url);

        return v;
    }
}
