package com.zenmebex.internal;

public final class StatusResponse {

    @b5.b_2("debug_info")
    private final Long debugInfo;

    @b5.b_2("code")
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
