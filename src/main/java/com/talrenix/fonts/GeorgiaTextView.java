/*
 * Text view that sets the Georgia typeface from the font provider in every constructor, so XML and
 * code instances match. In the layout editor preview the default font stays.
 */
package com.talrenix.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontProvider;

public class GeorgiaTextView extends TextView {
    public GeorgiaTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public GeorgiaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public GeorgiaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * The edit-mode check keeps the layout editor away from the asset manager while still letting
     * the view render.
     */
    public void applyTypeface(Context context) {
        if(!isInEditMode()) {
            Typeface typeface = FontProvider.getGeorgia(context.getAssets());
            setTypeface(typeface);
        }
    }
}
