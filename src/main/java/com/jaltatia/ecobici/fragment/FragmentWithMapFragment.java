/*
 * Plain androidx Fragment subclass whose only member is a log tag constant.
 */
package com.jaltatia.ecobici.fragment;

import androidx.fragment.app.Fragment;

public class FragmentWithMapFragment extends Fragment {

    private final static String TAG = FragmentWithMapFragment.class.getName();
}
