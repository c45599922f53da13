package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to RegisterRequest and to the basic.json updates (name, firmware, basic info). Only the
 * top-level status and message are read.
 */
public class RegisterResponse extends JsonResponse {
}
