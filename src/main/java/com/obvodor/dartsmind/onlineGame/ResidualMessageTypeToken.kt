/*
 * Captures the generic type List<String> so Gson can deserialize into it.
 */
package com.obvodor.dartsmind.onlineGame

import com.google.gson.reflect.TypeToken

class ResidualMessageTypeToken : TypeToken<List<String>>()
