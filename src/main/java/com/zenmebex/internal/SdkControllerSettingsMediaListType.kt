/*
 * Keeps the generic type List<PendingMedia> so Gson can read a JSON array into that list.
 */
package com.zenmebex.internal

import com.google.gson.reflect.TypeToken

class SdkControllerSettingsMediaListType : TypeToken<List<PendingMedia>>()
