/*
 * TextView that sets a typeface from the assets "fonts/" folder, named by the fontFile attribute
 * in XML layouts. All three constructors go through init. The code-only constructor passes null,
 * so it keeps the default typeface.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaltatia.ecobici.R;

public class MyTextView extends TextView
{
  public MyTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    init( attrs );
  }

  public MyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    init( attrs );
  }

  public MyTextView(Context context) {
    super(context);
    
    init( null );
  }
  
  /**
   * Each instance loads a new Typeface from the asset. Without the attribute nothing changes.
   * recycle() returns the TypedArray once the name is read.
   */
  private void init(AttributeSet attrs) {
    if (attrs != null) {
      //Get the font file name from the first MyTextView attribute
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
      String ttf = a.getString(R.styleable.MyTextView_fontFile);
      if (ttf != null) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/" + ttf);
        setTypeface( tf );
      }
      a.recycle();
    }
  }
}
