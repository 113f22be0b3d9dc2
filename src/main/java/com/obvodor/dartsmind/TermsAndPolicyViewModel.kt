/*
 * Holds the fragment's terms-versus-policy choice for the view model's lifetime.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel

class TermsAndPolicyViewModel(val isTermsOfUse: Boolean): ViewModel() {
}
