package com.melriro.telematics.data.activation.request;

import com.melriro.telematics.data.devices.DeviceRequest;

/**
 * Builds the activation of this phone for an account (DeviceRequest under the name the upload
 * uses); build(context).send(context, type).
 */
public class ActivationRequestBuilder extends DeviceRequest.ActivationRequest {
}
