/*
 * Small helpers for activities, lifecycle owners, views and toasts, each exposed as a Kotlin
 * extension and, in most cases, as a plain top-level function that forwards to it. The @JvmName
 * annotations give those forwarding functions distinct names for Java callers.
 */
package com.talrenix.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import unnamed.MessageDuration
import unnamed.MessageUtil

/**
 * Shows a MessageUtil message built for this activity, with ALERT as the default style.
 */
fun Activity.crouton(message: String, style: MessageDuration = MessageDuration.ALERT) {
    MessageUtil.make(this, message, style).show()
}

@JvmName("croutonIn")
fun crouton(activity: Activity, message: String, style: MessageDuration = MessageDuration.ALERT) = activity.crouton(message, style)

/**
 * The observer is bound to this owner's lifecycle, so updates arrive only while the owner is
 * active.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this) { observer(it) }
}

@JvmName("observeWith")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, observer: (T) -> Unit) = owner.observe(liveData, observer)

/**
 * false gives GONE, not INVISIBLE, so the hidden view takes no layout space.
 */
fun View.setVisibility(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}

@JvmName("setVisibilityOf")
fun setVisibility(view: View, value: Boolean) = view.setVisibility(value)

fun View.setVisible(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}

fun TextView.text(): String {
    return this.getText().toString()
}

fun text(editText: EditText): String = editText.text()

/**
 * The context argument lets the toast be shown through a different Context than the receiver.
 */
fun Context.toast(message: String, context: Context = this, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

/**
 * Forwards without a duration, so this form always shows the short duration.
 */
fun toast(context: Context, message: String, showIn: Context = context) = context.toast(message, showIn)
