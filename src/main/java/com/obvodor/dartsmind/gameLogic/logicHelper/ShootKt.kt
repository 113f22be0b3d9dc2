@file:JvmName("ShootKt")

package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.Gson

// Deep copy through a JSON round trip
fun deepCopyShoot(shoot: Shoot): Shoot {
    // Getter-only texts aren't serialized; they are recomputed on the copy.
    val json = Gson().toJson(shoot)
    return Gson().fromJson(json, Shoot::class.java)
}
