/*
 * Continuation for MediaUploader.sendAnalysisRequest: when the suspended call resumes, it stores
 * the resumed value in result, flags the label and calls sendAnalysisRequest again with a null
 * argument and itself. Each resume also updates the shared MediaUploader counter savedStateR from
 * savedStateQ.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BindContinuation extends ContinuationImpl {
    public MediaUploader savedUploader;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public BindContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        int next = MediaUploader.savedStateQ + 35;
        MediaUploader.savedStateR = next % 128;
        int parity = next % 2;
        MediaUploader target = this.uploader;
        if (parity == 0) {
            target.sendAnalysisRequest(null, this);
            throw null;
        }
        return target.sendAnalysisRequest(null, this);
    }
}
