package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to the own, public and shared camera lists. Only the top-level status and message are
 * read; the list under "data" is not mapped.
 */
public class CamListResponse extends JsonResponse {
}
