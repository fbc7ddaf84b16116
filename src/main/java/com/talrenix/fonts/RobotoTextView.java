/*
 * Text view that reads Roboto-Regular.ttf from the app assets in each constructor, with no font
 * provider. The layout editor preview shows the default font.
 */
package com.talrenix.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Final, so the constructors never run a subclass override of this method before that subclass
     * is set up.
     */
    public final void applyTypeface(Context context) {
        if(!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            setTypeface(typeface);
        }
    }
}
