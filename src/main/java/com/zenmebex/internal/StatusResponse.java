/*
 * Immutable Gson-mapped status that carries an integer code and an optional debug_info value.
 */
package com.zenmebex.internal;

import com.google.gson.annotations.SerializedName;

public final class StatusResponse {

    /**
     * Boxed Long, so a missing debug_info stays null instead of becoming 0.
     */
    @SerializedName("debug_info")
    private final Long debugInfo;

    @SerializedName("code")
    private final int code;

    public StatusResponse(int code, Long debugInfo) {
        this.debugInfo = debugInfo;
        this.code = code;
    }

    public final Long getDebugInfo() {
        return this.debugInfo;
    }

    public final int getCode() {
        return this.code;
    }
}
