package base.hubble.meapi.p2p;

/**
 * Holds one NAT-type record: the operator code and name, the NAT type, whether NAT info should be
 * sent, and creation and update stamps. It only stores and returns values and has no logic. The
 * getters and setters keep the underscore field names, so the property names line up with the
 * fields.
 */
public class GetNatTypeResponseData {
    /**
     * Kept as an int here, while GetNatTypeRequest and UpdateNatTypeRequest take the code as a
     * String.
     */
    private int network_op_code;
    private String network_op_name;
    private String nat_type;
    /**
     * A primitive boolean, so a fresh instance reads false until it is set.
     */
    private boolean need_send_nat_info;
    /**
     * Stored as a raw String, not a Date, so callers parse it themselves if they need a time.
     */
    private String createdAt;
    private String updatedAt;

    public int getNetwork_op_code() {
        return network_op_code;
    }

    public void setNetwork_op_code(int network_op_code) {
        this.network_op_code = network_op_code;
    }

    public String getNetwork_op_name() {
        return network_op_name;
    }

    public void setNetwork_op_name(String network_op_name) {
        this.network_op_name = network_op_name;
    }

    public String getNat_type() {
        return nat_type;
    }

    public void setNat_type(String nat_type) {
        this.nat_type = nat_type;
    }

    public boolean isNeed_send_nat_info() {
        return need_send_nat_info;
    }

    public void setNeed_send_nat_info(boolean need_send_nat_info) {
        this.need_send_nat_info = need_send_nat_info;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
