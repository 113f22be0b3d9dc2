/*
 * Detector setup lifecycle; setup runs only from NotCalled, which clear restores.
 */
package com.obvodor.dartsmind.dartsVision

enum class DetectorSetupStatus {
    NotCalled,
    SetupInProgress,
    Success,
    Failed,
}
