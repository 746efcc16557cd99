/*
 * Keeps the generic type List<OzActionCompanion> so Gson can read a JSON array into that list.
 */
package com.zenmebex.internal

import com.google.gson.reflect.TypeToken

class SdkControllerSettingsActionListType : TypeToken<List<OzActionCompanion>>()
