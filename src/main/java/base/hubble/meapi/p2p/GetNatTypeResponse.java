/*
 * Gson reads this reply's "data" object; a reply without one leaves getData null.
 */
package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonResponse;

public class GetNatTypeResponse extends JsonResponse {

    private GetNatTypeResponseData data;

    public GetNatTypeResponseData getData() {
        return data;
    }
}
