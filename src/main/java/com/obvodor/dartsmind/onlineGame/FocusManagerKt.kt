/*
 * Creates the single shared FocusManager at file level; its constructor restores the saved focus
 * time.
 */
package com.obvodor.dartsmind.onlineGame

public val focusManager: FocusManager = FocusManager()
