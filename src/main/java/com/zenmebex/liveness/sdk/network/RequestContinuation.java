/*
 * Kotlin continuation for a suspending MediaUploader call: it stores the resumed result and
 * re-enters fetchResultFor with itself.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {
    public Object result;
    public int stateLabel;
    public String url;

    public final MediaUploader service;

    public RequestContinuation(MediaUploader mediaUploader, ContinuationImpl variables) {
        super(variables);
        service = mediaUploader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Flags the continuation as resumed before re-entering the request.
        stateLabel |= Integer.MIN_VALUE;
        // Passing this lets fetchResultFor read stateLabel and result to resume where it
        // suspended.
        return service.fetchResultFor(null, this);
    }
}
