package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to GetRecordedVideosRequest. Only the top-level status and message are read; the playlist
 * under "data" is not mapped.
 */
public class GetRecordedVideosResponse extends JsonResponse {
}
