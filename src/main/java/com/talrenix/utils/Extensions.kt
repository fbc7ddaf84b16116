package com.talrenix.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.LiveData
import unnamed.MessageDuration
import unnamed.MessageUtil
import unnamed.StateOwner

fun Activity.crouton(message: String, style: MessageDuration = MessageDuration.ALERT) {
    MessageUtil.make(this, message, style).show()
}

fun <T> StateOwner.observe(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this) { observer(it) }
}

/**
 * Hides with GONE, so a hidden view takes no layout space.
 */
fun View.setVisibility(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}

/**
 * Same behaviour as setVisibility; false gives GONE, not INVISIBLE.
 */
fun View.setVisible(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}

fun EditText.text(): String {
    return this.getText().toString()
}

/**
 * The message is shown through the given context, which defaults to the receiver.
 */
fun Context.toast(message: String, context: Context = this, toastDuration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, toastDuration).show()
}
