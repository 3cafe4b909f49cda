// Stand-in for Google Play services' ConnectionResult (the services can't run here). The stand-in
// GoogleApiClient never fails, so no result offers a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    /** Nothing to resolve. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
