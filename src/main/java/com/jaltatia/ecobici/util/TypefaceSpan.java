package com.jaltatia.ecobici.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Span that sets a font from assets/fonts/. Each font file is loaded once and kept, since the
 * title is restyled on every setTitle.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        synchronized (typefaceCache) {
            mTypeface = typefaceCache.get(typefaceName);
            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                        "fonts/" + typefaceName);
                typefaceCache.put(typefaceName, mTypeface);
            }
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }
}
