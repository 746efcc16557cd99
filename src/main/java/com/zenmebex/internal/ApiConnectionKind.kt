package com.zenmebex.internal

/** The two API connections the SDK keeps, each stored under its own key: the analysis API and the media-set one. */
enum class ApiConnectionKind {
    DEFAULT,
    MEDIA_SET,
}
