/*
 * Holds an upload token together with the time it expires.
 */
package base.hubble.meapi.user;

import java.util.Date;

public class UploadTokenResponseData {
    private String upload_token;
    /**
     * Held as a Date, so the expiry arrives already converted from the reply.
     */
    private Date expire_at;

    public String getUpload_token() {
        return upload_token;
    }

    public void setUpload_token(String token) {
        this.upload_token = token;
    }

    public Date getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(Date expire_at) {
        this.expire_at = expire_at;
    }
}
