package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to UpdateNatTypeRequest. Only the top-level status and message are read.
 */
public class UpdateNatTypeResponse extends JsonResponse {
}
