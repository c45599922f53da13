package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to SettingRequest. Only the top-level status and message are read.
 */
public class SettingResponse extends JsonResponse {
}
