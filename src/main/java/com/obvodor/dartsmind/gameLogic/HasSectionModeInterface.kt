/*
 * Exposes a read-only section mode for games that have one.
 */
package com.obvodor.dartsmind.gameLogic

interface HasSectionModeInterface{
    val sectionMode: Int
}
