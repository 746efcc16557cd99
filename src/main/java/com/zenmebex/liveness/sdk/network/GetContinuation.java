/*
 * Continuation for MediaUploader.uploadFormPart: on resume it records the resumed value in result,
 * flags the label and calls uploadFormPart again with null and itself. The name field is not
 * written here.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetContinuation extends ContinuationImpl {
    public String name;
    public Object result;
    public int label;
    public final MediaUploader uploader;

    public GetContinuation(MediaUploader uploader, Continuation continuation) {
        super(continuation);
        this.uploader = uploader;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag a resumed call for the state machine.
        this.label |= 0x80000000;
        return this.uploader.uploadFormPart(null, this);
    }
}
