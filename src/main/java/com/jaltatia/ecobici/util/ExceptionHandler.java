package com.jaltatia.ecobici.util;

import android.util.Log;

/**
 * Logs a caught exception under the class name as tag, with the method it was caught in.
 */
public class ExceptionHandler {

    public static void printExceptionMessage(String className, String methodName, Exception e) {
        Log.e(className, methodName + ": " + e.getMessage());
    }

    public static void printExceptionStackTrace(String className, String methodName, Exception e) {
        Log.e(className, methodName + ": " + e, e);
    }
}
