package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the page flag (terms of use or privacy policy) to TermsAndPolicyViewModel. A request
 * for any other model class throws IllegalArgumentException.
 */
class TermsAndPolicyViewModelFactory(private val isTermsOfUse: Boolean) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TermsAndPolicyViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TermsAndPolicyViewModel(isTermsOfUse) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
