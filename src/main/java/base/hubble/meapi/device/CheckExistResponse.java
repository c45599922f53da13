package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to CheckExistRequest. Only the top-level status and message are read.
 */
public class CheckExistResponse extends JsonResponse {
}
