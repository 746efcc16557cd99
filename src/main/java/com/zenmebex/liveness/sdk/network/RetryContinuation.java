/*
 * Continuation for MediaUploader.fetchPrimaryResult: on resume it stores the resumed value in
 * result, flags the label and calls fetchPrimaryResult with itself. Unlike the bind and join
 * continuations, it updates savedStateQ from savedStateR.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public MediaUploader savedUploader;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public RetryContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        MediaUploader target = this.uploader;
        int next = MediaUploader.savedStateR + 111;
        MediaUploader.savedStateQ = next % 128;
        if (next % 2 != 0) {
            target.fetchPrimaryResult(this);
            throw null;
        }
        return target.fetchPrimaryResult(this);
    }
}
