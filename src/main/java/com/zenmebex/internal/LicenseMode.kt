package com.zenmebex.internal

/** How the licence is checked: by its server, offline by its key, or not at all. */
enum class LicenseMode { ONLINE, OFFLINE, NONE }
