/*
 * Continuation that, on resume, stores the resumed value in result, flags the label and calls
 * MediaUploader.runFlagsCheck with its uploader and itself, returning whatever that call returns.
 * savedUploader and savedTarget are not written here.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChainContinuation extends ContinuationImpl {
    public MediaUploader savedUploader;
    public MediaUploader savedTarget;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public ChainContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        return MediaUploader.runFlagsCheck(this.uploader, this);
    }
}
