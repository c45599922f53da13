package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to device registration (AddNewDeviceRequest, UpdateIpRequest). Only the top-level status
 * and message are read.
 */
public class AddNewDeviceResponse extends JsonResponse {
}
