/*
 * Immutable value that bundles a listener, an id, a misc string and a Bundle for a QueuedRequest,
 * compared and hashed over all four fields. Every field may be null, and two nulls count as equal.
 */
package com.melriro.telematics.network;

import android.os.Bundle;

public final class RequestData {

    private final Bundle bundle;

    private final String id;

    /**
     * Held as Object, so equality relies on the listener's own equals.
     */
    private final Object listener;

    private final String miscData;

    public RequestData(Object listener, String id, String miscData, Bundle bundle) {
        this.listener = listener;
        this.id = id;
        this.miscData = miscData;
        this.bundle = bundle;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public final String getId() {
        return this.id;
    }

    public final Object getListener() {
        return this.listener;
    }

    public final String getMiscData() {
        return this.miscData;
    }

    @Override
    public boolean equals(Object other) {
        // Gives the same result as QueuedRequest.equals, written as an identity check that falls
        // through to the field comparison.
        if (this != other) {
            if (other instanceof RequestData) {
                RequestData requestData = (RequestData) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.listener, requestData.listener) && kotlin.jvm.internal.Intrinsics.areEqual(this.id, requestData.id) && kotlin.jvm.internal.Intrinsics.areEqual(this.miscData, requestData.miscData) && kotlin.jvm.internal.Intrinsics.areEqual(this.bundle, requestData.bundle)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Object listener = this.listener;
        int result = (listener != null ? listener.hashCode() : 0) * 31;
        String id = this.id;
        // Example: with listener hash 2, id hash 3 and the rest null, the steps give 62, then
        // 2015, then 62465, which is the result.
        int result3 = (result + (id != null ? id.hashCode() : 0)) * 31;
        String miscData = this.miscData;
        int result5 = (result3 + (miscData != null ? miscData.hashCode() : 0)) * 31;
        Bundle bundle = this.bundle;
        return result5 + (bundle != null ? bundle.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RequestData(listener=" + this.listener + ", id=" + this.id + ", miscData1=" + this.miscData + ", bundle=" + this.bundle + ")";
    }
}
