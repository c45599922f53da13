/*
 * The payload sits under "data"; a reply missing that key leaves getData null.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

public class UploadTokenResponse extends JsonResponse {

    private UploadTokenResponseData data;

    public UploadTokenResponseData getData() {
        return data;
    }
}
