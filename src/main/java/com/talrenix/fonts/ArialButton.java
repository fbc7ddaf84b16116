/*
 * Button that takes the Arial typeface from the font provider in each of its three constructors,
 * so inflated buttons and buttons built in code look the same. Layout editor previews keep the
 * default font.
 */
package com.talrenix.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontProvider;

public class ArialButton extends Button {
    public ArialButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public ArialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public ArialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Skipped in edit mode, where the view is drawn by the layout editor and the asset lookup is
     * not made.
     */
    public void applyTypeface(Context context) {
        if(!isInEditMode()) {
            Typeface typeface = FontProvider.getArial(context.getAssets());
            setTypeface(typeface);
        }
    }
}
