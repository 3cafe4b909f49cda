// Stand-in for Google Play services' CameraUpdate (the maps library can't run here): a camera move
// made by CameraUpdateFactory, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this move on the given map (zoom not yet limited). */
    abstract CameraPosition apply(GoogleMap map);
}
