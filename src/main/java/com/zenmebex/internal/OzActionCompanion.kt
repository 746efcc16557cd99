package com.zenmebex.internal

/** An element of SdkController's stored action list (SdkControllerSettingsActionListType); nothing reads a member of it. */
class OzActionCompanion
