package com.jaltatia.ecobici.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports caught exceptions to Crashlytics as non-fatal.
 */
public class FirebaseUtils {

    public static void sendDataToCrashlytics(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
