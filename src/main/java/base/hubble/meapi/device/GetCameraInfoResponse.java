package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to GetCameraInfoRequest and GetTemperatureDataRequest. Only the top-level status and
 * message are read; the camera under "data" is not mapped.
 */
public class GetCameraInfoResponse extends JsonResponse {
}
