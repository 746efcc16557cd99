/*
 * Continuation for MediaUploader.requireResponse: on resume it stores the resumed value in result,
 * flags the label and calls requireResponse with itself, returning its result. Each resume also
 * updates the shared counter savedStateR from savedStateQ.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class JoinContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public JoinContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        int next = MediaUploader.savedStateQ + 83;
        MediaUploader.savedStateR = next % 128;
        int parity = next % 2;
        MediaUploader target = this.uploader;
        if (parity == 0) {
            target.requireResponse(this);
            throw null;
        }
        return target.requireResponse(this);
    }
}
