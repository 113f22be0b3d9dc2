package com.obvodor.dartsmind.dartsVision

/**
 * Strong holder for a running checker, whose detectors keep only weak references.
 */
var dvSpeedChecker: DVSpeedChecker? = null//static variable
