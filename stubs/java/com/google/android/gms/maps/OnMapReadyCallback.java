// Stand-in for Google Play services' OnMapReadyCallback (the maps library can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
