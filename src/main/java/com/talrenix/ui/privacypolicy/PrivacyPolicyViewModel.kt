/*
 * Declares an empty view model for the policy screen, injected with no dependencies.
 */
package com.talrenix.ui.privacypolicy

import com.talrenix.ui.base.BaseViewModel
import javax.inject.Inject

class PrivacyPolicyViewModel @Inject constructor() : BaseViewModel()
