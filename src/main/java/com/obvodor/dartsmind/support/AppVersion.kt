/*
 * Holds the app's version string, build number and two mutable display flags.
 */
package com.obvodor.dartsmind.support

class AppVersion() {
    companion object {
        var needShowRateAppDialog = true
        var needShowWhatsNewAtHomePage = true
        const val versionString = "4.1.21"
        const val build = 4121
    }
}
