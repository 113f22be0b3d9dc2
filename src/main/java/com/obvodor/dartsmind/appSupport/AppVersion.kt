/*
 * Holds the version string, build number and two process-wide flags starting true.
 */
package com.obvodor.dartsmind.appSupport

class AppVersion {
    companion object {
        const val versionString = "4.2.27"
        const val build = 4227
        var needShowRateAppDialog = true
        var needShowReleaseNotes = true
    }
}
