/*
 * Continuation for MediaUploader.fetchMediaSet: on resume it stores the resumed value in result,
 * flags the label and calls fetchMediaSet again with null and itself. The name field is not
 * written here.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MutateContinuation extends ContinuationImpl {
    public String name;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public MutateContinuation(MediaUploader uploader, ContinuationImpl completion) {
        super(completion);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        return this.uploader.fetchMediaSet(null, this);
    }
}
