/*
 * Empty androidx Fragment subclass with no behaviour of its own.
 */
package com.jaltatia.ecobici.fragment;

import androidx.fragment.app.Fragment;


public class GoogleMapFragment extends Fragment {

}
