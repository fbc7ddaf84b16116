/*
 * Compound view that holds the book detail screen's wish-list and look-inside buttons. Every
 * constructor inflates the button layout into this view and wires both buttons, and each click is
 * forwarded to a single optional listener set by the host. Hosts can hide either button when it
 * does not apply.
 */
package com.talrenix.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrenix.reader.R;

public class DetailBookInfoButtonContainerView extends LinearLayout {

    public View wishListButton;
    public View lookInsideButton;

    public interface ButtonClickListener {
        void onAddToWishListClick(View v);
        void onLookInsideClick(View v);
    }

    /**
     * Only one listener is held. Each call to setOnAnyButtonClickListener replaces it, and passing
     * null turns clicks into no-ops.
     */
    public ButtonClickListener listener;

    public DetailBookInfoButtonContainerView(Context context) {
        super(context);
        initViews();
    }

    public DetailBookInfoButtonContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DetailBookInfoButtonContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Final because the constructors call it, and an override would run before a subclass's fields
     * were initialized.
     */
    public final void initViews() {
        // With attachToRoot true, the layout's views become children of this LinearLayout and the
        // returned view is this container, so the lookups below find the inflated buttons.
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.book_detail_buttons, this, true);
        wishListButton = containerView.findViewById(R.id.btAddToWishList);
        wishListButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check means clicks that arrive before a listener is set are ignored
                // instead of failing.
                if (listener != null) {
                    listener.onAddToWishListClick(v);
                }
            }
        });

        lookInsideButton = containerView.findViewById(R.id.btLookInside);
        lookInsideButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLookInsideClick(v);
                }
            }
        });
	}

    public void hideWishListButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        wishListButton.setVisibility(GONE);
    }

    public void hideLookInsideButton() {
        lookInsideButton.setVisibility(GONE);
    }

    public void setOnAnyButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
