package com.zenmebex.internal

import e5.a_2

class SdkControllerSettingsMediaListType : a_2<List<PendingMedia>>()
