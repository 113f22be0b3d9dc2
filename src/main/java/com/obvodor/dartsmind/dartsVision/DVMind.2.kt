package com.obvodor.dartsmind.dartsVision

const val inferenceThreshold = 500
/**
 * One shared instance, created when this file's top-level properties first load.
 */
val dvMind = DVMind()
