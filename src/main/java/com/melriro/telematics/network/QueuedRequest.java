/*
 * Immutable holder of a request object together with its context, RequestType and RequestData,
 * with value equality over all four fields. equals and hashCode use the same fields, so equal
 * instances hash alike and can serve as map keys or set elements.
 */
package com.melriro.telematics.network;

import android.content.Context;

public final class QueuedRequest {

    private final Context context;

    private final RequestData data;
    /**
     * Typed as Object so that any request kind fits, and equality falls to that object's own
     * equals.
     */
    private final Object request;
    private final RequestType type;
    public QueuedRequest(Context context, Object request, RequestType type, RequestData data) {
        this.context = context;
        this.request = request;
        this.type = type;
        this.data = data;
    }

    public final Context getContext() {
        return this.context;
    }

    public final RequestData getData() {
        return this.data;
    }

    public final Object getRequest() {
        return this.request;
    }

    public final RequestType getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueuedRequest)) {
            return false;
        }
        QueuedRequest queuedRequest = (QueuedRequest) other;
        // areEqual treats two nulls as equal and otherwise calls equals on the first argument.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.context, queuedRequest.context) && kotlin.jvm.internal.Intrinsics.areEqual(this.request, queuedRequest.request) && kotlin.jvm.internal.Intrinsics.areEqual(this.type, queuedRequest.type) && kotlin.jvm.internal.Intrinsics.areEqual(this.data, queuedRequest.data);
    }

    @Override
    public int hashCode() {
        Context context = this.context;
        // Example: with only data set and its hash 7, context, request and type each add 0 before
        // the multiply by 31, so the result is 7.
        int result = (context != null ? context.hashCode() : 0) * 31;
        Object request = this.request;
        int result2 = (result + (request != null ? request.hashCode() : 0)) * 31;
        RequestType requestType = this.type;
        int result3 = (result2 + (requestType != null ? requestType.hashCode() : 0)) * 31;
        RequestData requestData = this.data;
        return result3 + (requestData != null ? requestData.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "QueuedRequest(context=" + this.context + ", request=" + this.request + ", type=" + this.type + ", data=" + this.data + ")";
    }
}
