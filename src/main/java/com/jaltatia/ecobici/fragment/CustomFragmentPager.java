package com.jaltatia.ecobici.fragment;

import androidx.fragment.app.Fragment;

/**
 * Pager screen whose child stations_viewpager holds a station list.
 */
public class CustomFragmentPager extends Fragment {

}
