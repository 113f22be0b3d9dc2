/*
 * Creates WebViewViewModel instances that carry the nav title, URL string and cache flag given to
 * this factory, for use by ViewModelProvider.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WebViewViewModelFactory(
    // the nav title
    val navTitle: String,
    // the loading url string
    val urlString: String,
    // cache the page flag
    val useCache: Boolean
):
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request is accepted when modelClass is WebViewViewModel or one of its supertypes; any
        // other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(WebViewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return WebViewViewModel(
                navTitle,
                urlString,
                useCache
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
