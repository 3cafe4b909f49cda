package com.jaltatia.ecobici;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part, for every test (robolectric.properties): Robolectric's text toasts have no
 * view, while on a device an app targeting SDK 29, as this one, gets one holding the message,
 * which the app centres.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        toast.setView(message);
        return toast;
    }
}
