package com.jaltatia.ecobici.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment that tells its listener once the map's view has been created, so the map can
 * be requested only after that.
 */
public class SupportMapFragmentWithCallback extends SupportMapFragment {

    public interface MapViewCreatedListener {
        void onMapCreated(View mapView);
    }

    public MapViewCreatedListener itsMapViewCreatedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (itsMapViewCreatedListener != null) {
            itsMapViewCreatedListener.onMapCreated(view);
        }
        return view;
    }
}
