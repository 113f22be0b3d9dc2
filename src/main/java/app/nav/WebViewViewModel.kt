package app.nav

import androidx.lifecycle.ViewModel

/**
 * Holds the values passed in by WebViewViewModelFactory.
 */
class WebViewViewModel(
    // the nav title
    val navTitle: String,
    // the loading url string
    val urlString: String,
    // cache the page flag
    val useCache: Boolean,
) : ViewModel() {

}
