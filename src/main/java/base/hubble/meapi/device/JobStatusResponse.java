package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to JobStatusRequest. Only the top-level status and message are read.
 */
public class JobStatusResponse extends JsonResponse {
}
