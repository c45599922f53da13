package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to CloseSessionRequest. Only the top-level status and message are read.
 */
public class CloseSessionResponse extends JsonResponse {
}
