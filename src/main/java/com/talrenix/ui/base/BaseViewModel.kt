/*
 * Gives ViewModel subclasses a log tag built from their runtime class's simple name, and a
 * method-call logger that uses it.
 */
package com.talrenix.ui.base

import androidx.lifecycle.ViewModel
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import javax.inject.Inject

open class BaseViewModel @Inject constructor() : ViewModel() {

    val tag: String = "\uD83E\uDDE9" + this.javaClass.getSimpleName()

    fun logMethodCall(any : Any) {
        LogUtil.i("$tag ${Utils.getMethodName(any)}" )
    }

}
