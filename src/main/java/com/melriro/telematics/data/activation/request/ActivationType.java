package com.melriro.telematics.data.activation.request;

/**
 * What a device activation asks for (see DeviceRequest.ActivationType, which it mirrors).
 */
public enum ActivationType {
    CHECK_FOR_ASSOCIATION,
    ACTIVATE_FOR_DATA_COLLECTION
}
