/*
 * Immutable data class holding a response category, a message code, a version string and a video
 * support flag.
 */
package com.obvodor.dartsmind.onlineGame

data class MateResponse(val responseCatString: String,
                        val additionalMessageCode: String,
                        val versionString: String,
                        val isSupportVideoGame: Boolean)
