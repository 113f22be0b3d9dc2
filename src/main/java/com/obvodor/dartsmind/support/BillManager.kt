package com.obvodor.dartsmind.support

/**
 * One shared instance, created when this file is first accessed.
 */
val billManager = BillManager()
