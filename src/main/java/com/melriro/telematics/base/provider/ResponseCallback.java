package com.melriro.telematics.base.provider;

/**
 * ApiRequest.ResponseCallback under the top-level name some providers use.
 */
public interface ResponseCallback<ResponseDataType> extends ApiRequest.ResponseCallback<ResponseDataType> {
}
