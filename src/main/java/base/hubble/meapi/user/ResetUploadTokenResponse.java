package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to ResetUploadTokenRequest. Only the top-level status and message are read.
 */
public class ResetUploadTokenResponse extends JsonResponse {
}
