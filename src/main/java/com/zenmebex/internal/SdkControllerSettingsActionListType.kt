package com.zenmebex.internal

import e5.a_2

class SdkControllerSettingsActionListType : a_2<List<OzActionCompanion>>()
