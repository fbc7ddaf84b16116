/*
 * Compound view that inflates custom_privacy_policy_checkbox into this LinearLayout and exposes
 * its image and text views as public properties.
 */
package com.talrenix.customView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrenix.reader.R

class PrivacyPolicyCheckbox(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var checkboxImageView: ImageView
    var acceptPrivacyPolicyTextView: TextView

    init {
        // Inflation must come first, because both lookups below find views from this layout once
        // it is attached to this.
        View.inflate(context, R.layout.custom_privacy_policy_checkbox, this)
        checkboxImageView = findViewById(R.id.checkbox_image_view)
        acceptPrivacyPolicyTextView = findViewById(R.id.accept_privacy_policy_text_view)

    }
}
