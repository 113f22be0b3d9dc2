/*
 * ViewModel that only holds a navigation title, subtitle and footnote.
 */
package app.nav

import androidx.lifecycle.ViewModel

class NavArgsViewModel(val navTitle: String, val subtitle: String?, val footnote: String?): ViewModel() {
}
