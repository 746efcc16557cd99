/*
 * Continuation for MediaUploader.clearListenersuspendImpl: on resume it stores the resumed value
 * in result, flags the label and calls that method again with two null arguments and itself. The
 * name and body fields are not written here.
 */
package com.zenmebex.liveness.sdk.network;

import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ModelFetchContinuation extends ContinuationImpl {
    public String name;
    public AnalysisRequestBody body;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public ModelFetchContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        return this.uploader.clearListenersuspendImpl(null, null, this);
    }
}
