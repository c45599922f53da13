/*
 * Holds one camera's profile as an ActiveAndroid row, copied from a SerializableDeviceProfile and
 * keyed by a unique registration id. The constructor saves the nested location, free-trial and
 * attributes rows, but not the profile itself, which the caller saves afterwards. Feature checks
 * read the model id, taken from characters 2 to 5 of the registration id, and some also compare
 * the firmware version through Util. Two profiles are equal when their registration ids match, and
 * hashCode follows the same id.
 */
package base.hubble.database;

import base.hubble.devices.SerializableDeviceProfile;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.jalbebex.registration.Util;

@Table(name = "DeviceProfile")
public class DeviceProfile extends Model {

    @Column(name = "name")
    public String name;

    /**
     * REPLACE on this unique column means saving a profile whose registration id is already stored
     * replaces that stored row instead of failing with a constraint error.
     */
    @Column(name = "registrationId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String registrationId;

    @Column(name = "macAddress")
    public String macAddress;

    @Column(name = "timeZone")
    double timeZone;

    @Column(name = "isAvailable")
    boolean isAvailable;

    @Column(name = "snapshotUrl")
    public String snapshotUrl;

    @Column(name = "snapshotModifiedAt")
    public String snapshotModifiedAt;

    @Column(name = "modelId")
    public String modelId;

    @Column(name = "mode")
    public String mode;

    @Column(name = "firmwareVersion")
    public String firmwareVersion;

    @Column(name = "firmwareStatus")
    int firmwareStatus;

    @Column(name = "planId")
    public String planId;

    @Column(name = "planChangedAt")
    public String planChangedAt;

    @Column(name = "lastAccessedDate")
    public String lastAccessedDate;

    @Column(name = "hostSSID")
    public String hostSSID;

    @Column(name = "hostRouter")
    public String hostRouter;

    @Column(name = "deviceLocation")
    public DeviceLocation deviceLocation;

    @Column(name = "deviceFreeTrial")
    public FreeTrial deviceFreeTrial;

    @Column(name = "attributes")
    public Attributes attributes;

    @Column(name = "parentId")
    public String parentId;

    @Column(name = "parentName")
    public String parentName;

    @Column(name = "parentRegistrationId")
    public String parentRegistrationId;

    @Column(name = "status")
    public String status;

    @Column(name = "free_trial_quota")
    public int free_trial_quota;

    /**
     * ActiveAndroid uses this constructor to build rows loaded from the database. Every field
     * starts null, zero or false, so the feature checks that read modelId throw until it is set.
     */
    public DeviceProfile() {
    }

    /**
     * Copies each field from the serialized form, and a null argument leaves an empty profile as
     * the no-argument constructor does. Each call saves three new nested rows, even when the same
     * device is converted again.
     */
    public DeviceProfile(SerializableDeviceProfile serializedDevice) {
        if (serializedDevice != null) {
            this.name = serializedDevice.getName();
            this.registrationId = serializedDevice.getRegistrationId();
            this.macAddress = serializedDevice.getMacAddress();
            this.timeZone = serializedDevice.getTimeZone();
            this.isAvailable = serializedDevice.isAvailable();
            this.snapshotUrl = serializedDevice.getSnapsUrl();
            this.snapshotModifiedAt = serializedDevice.getSnapsModifiedAt();
            // Characters 2 to 5 of the registration id become the model id, e.g. "AB0931XYZ" gives
            // "0931". An id shorter than six characters throws StringIndexOutOfBoundsException,
            // and a null id throws NullPointerException.
            this.modelId = serializedDevice.getRegistrationId().substring(2, 6);
            this.mode = serializedDevice.getMode();
            this.firmwareVersion = serializedDevice.getFirmwareVersion();
            this.firmwareStatus = serializedDevice.getFirmwareStatus();
            this.planId = serializedDevice.getPlanId();
            this.planChangedAt = serializedDevice.getPlanChangedAt();
            this.lastAccessedDate = serializedDevice.getLastAccessedDate();
            this.hostSSID = serializedDevice.getHostSsid();
            this.hostRouter = serializedDevice.getHostRouter();

            // ActiveAndroid stores a Model-typed column as the referenced row's id, so the
            // location is saved here to have an id by the time this profile is saved; the same
            // holds for the free trial and attributes below.
            this.deviceLocation = new DeviceLocation(serializedDevice.getDeviceLocation());
            this.deviceLocation.save();

            this.deviceFreeTrial = new FreeTrial(serializedDevice.getDeviceFreeTrial());
            this.deviceFreeTrial.save();

            this.attributes = new Attributes(serializedDevice.getAttributes());
            this.attributes.save();

            // Without a parent profile the three parent fields stay null. Both parentId and
            // parentRegistrationId receive the parent's registration id.
            if (serializedDevice.getParentProfile() != null) {
                this.parentId = serializedDevice.getParentProfile().getRegistrationId();
                this.parentName = serializedDevice.getParentProfile().getName();
                this.parentRegistrationId = serializedDevice.getParentProfile().getRegistrationId();
            }

            this.status = serializedDevice.getStatus();

            this.free_trial_quota = serializedDevice.free_trial_quota;
        }
    }

    /**
     * Parses the part before the underscore of a protocol string with exactly two parts, e.g.
     * "2_1" gives 2. Null, a string with no underscore or with more than one ("3", "1_2_3"), and a
     * non-numeric first part ("a_1", logged) all give -1, which fails the >= checks in canUseP2p
     * and canUseP2pRelay.
     */
    public static int getP2pProtocolMajor(String p2p_protocol) {
        int major = -1;
        if (p2p_protocol != null) {
            String[] p2p_protocols = p2p_protocol.split("_");
            if (p2p_protocols != null && p2p_protocols.length == 2) {
                try {
                    major = Integer.parseInt(p2p_protocols[0]);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return major;
    }

    /**
     * The firmware version is compared part by part and must be 1.19.14 or later, so "2.1.0"
     * qualifies. A null or non-numeric version gives false; a null model id is caught and gives
     * false.
     */
    public boolean isSupportMotionCalibration() {
        String vtechVersionBeforeSupport = "1.19.13";
        boolean iscalibrationSupported = false;
        try {
            // The single & evaluates both sides, so the model check runs even when the version
            // check fails; a true result also needs model id 0921 or 0931.
            iscalibrationSupported = Util.isThisVersionGreaterThan(this.firmwareVersion, vtechVersionBeforeSupport) & this.isVTechCamera();

        } catch (Exception e) {
            e.printStackTrace();
            iscalibrationSupported = false;
        }
        return iscalibrationSupported;
    }

    /**
     * Parses the same way as getP2pProtocolMajor but returns the part after the underscore, e.g.
     * "2_1" gives 1, with -1 for the same rejected inputs.
     */
    public static int getP2pProtocolMinor(String p2p_protocol) {
        int minor = -1;
        if (p2p_protocol != null) {
            String[] p2p_protocols = p2p_protocol.split("_");
            if (p2p_protocols != null && p2p_protocols.length == 2) {
                try {
                    minor = Integer.parseInt(p2p_protocols[1]);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return minor;
    }

    /**
     * A DeviceProfile or a SerializableDeviceProfile with the same registration id counts as
     * equal, and any other object falls back to Model's equality. When this profile's registration
     * id is null and the argument is one of those two types, the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceProfile) {
            return this.registrationId.equals(((DeviceProfile) o).registrationId);
        } else if (o instanceof SerializableDeviceProfile) {
            return this.registrationId.equals(((SerializableDeviceProfile) o).getRegistrationId());
        } else {
            return super.equals(o);
        }
    }

    /** Follows equals: profiles with the same registration id hash alike. */
    @Override
    public int hashCode() {
        return registrationId == null ? 0 : registrationId.hashCode();
    }

    /**
     * This and the feature checks below call modelId.equals first, so a profile whose modelId is
     * null throws NullPointerException. Model ids are matched exactly, as four-character strings.
     */
    public boolean doesHaveTalkback() {
        return modelId.equals("0066") || modelId.equals("0662") || modelId.equals("1662") || modelId.equals("0083") ||
                modelId.equals("0085") || modelId.equals("0086") || modelId.equals("0096") || modelId.equals("0113") ||
                modelId.equals("0204") || modelId.equals("0112") || modelId.equals("0288") || modelId.equals("0836") ||
                modelId.equals("0854") || modelId.equals("1854") || modelId.equals("0931") || modelId.equals("0877");
    }

    public boolean isVTechCamera() {
        return modelId.equals("0921") || modelId.equals("0931");
    }

    public boolean isSupportPreset() {
        return modelId.equals("0931");
    }

    public boolean doesHaveLANSetup() {
        return modelId.equals("0931") || modelId.equals("0073") || modelId.equals("0173");
    }

    public boolean doesHaveSDStorage() {
        return modelId.equals("0931");
    }

    public boolean doesSupportFullHD() {
        // The second test tolerates a null model id, but the first still dereferences modelId.
        return modelId.equals("0086") || "0877".equals(modelId);
    }

    public boolean doesHavePanTilt() {
        return modelId.equals("0073") || modelId.equals("0083") || modelId.equals("0085") ||
                modelId.equals("0836") || modelId.equals("0854") || modelId.equals("1854") ||
                modelId.equals("0931") || modelId.equals("0877") || modelId.equals("0173");
    }

    public boolean doesSupportSDCardAccess() {
        return modelId.equals("0086") || modelId.equals("0931") || modelId.equals("0877");
    }

    public boolean doesSupportBleTag() {
        return modelId.equals("0086");
    }

    public boolean hasNoSpeaker() {
        return modelId.equals("0921") || modelId.equals("0073") || modelId.equals("0173");
    }

    /**
     * Covers the same model ids as doesHaveTalkback plus 0921, which hasNoSpeaker also lists.
     */
    public boolean doesHaveMicrophone() {
        return modelId.equals("0066")
                || modelId.equals("0662")
                || modelId.equals("1662")
                || modelId.equals("0083")
                || modelId.equals("0085")
                || modelId.equals("0086")
                || modelId.equals("0096")
                || modelId.equals("0113")
                || modelId.equals("0204")
                || modelId.equals("0112")
                || modelId.equals("0288")
                || modelId.equals("0836")
                || modelId.equals("0854")
                || modelId.equals("1854")
                || modelId.equals("0921")
                || modelId.equals("0931")
                || modelId.equals("0877");
    }

    public boolean canPark() {
        // The && means the firmware is only compared for 0931, which needs 1.16.22 or later; a
        // null or non-numeric version gives false.
        return modelId.equals("0931") && Util.isThisVersionGreaterThan(firmwareVersion, "1.16.21");
    }

    /**
     * Lists the doesHaveTalkback model ids except 0113 and 0931.
     */
    public boolean doesHaveTemperature() {
        return modelId.equals("0066")
                || modelId.equals("0662")
                || modelId.equals("1662")
                || modelId.equals("0083")
                || modelId.equals("0085")
                || modelId.equals("0086")
                || modelId.equals("0096")
                || modelId.equals("0204")
                || modelId.equals("0112")
                || modelId.equals("0288")
                || modelId.equals("0836")
                || modelId.equals("1854")
                || modelId.equals("0854")
                || modelId.equals("0877");
    }

    /**
     * Every model except 0066 and 0662 returns true without looking at the firmware. Those two
     * need a version above 1.16.23.
     */
    public boolean doesHaveCeilingMount() {
        boolean hasCeilingMount = true;
        if (modelId.equals("0066") || modelId.equals("0662")) {
            if (!Util.isThisVersionGreaterThan(firmwareVersion, "1.16.23")) {
                hasCeilingMount = false;
            }
        }
        return hasCeilingMount;
    }

    public boolean shouldSetDefaultBrightness() {
        // The firmware is compared only for models other than 0086 and 0877, and the version must
        // be strictly above 1.16.10.
        return !modelId.equals("0086") && !modelId.equals("0877") && Util.isThisVersionGreaterThan(firmwareVersion, "1.16.10");
    }

    public boolean shouldSetDurationInSeconds() {
        // Applies to every model: 1.16.46 or later. A null or non-numeric firmware version gives
        // false.
        return Util.isThisVersionGreaterThan(firmwareVersion, "1.16.45");
    }

    /**
     * Returns false for every profile without reading any field.
     */
    public boolean isRtspStreamingOutdated() {
        return false;
    }

    /**
     * Models 0921 and 0931 qualify without reading attributes. Other models need a p2p protocol
     * whose major number is at least 1; then a non-null stream mode decides alone and must equal
     * "6", and otherwise mode must be "p2p" in any letter case. E.g. protocol "1_0" with no stream
     * mode and mode "P2P" gives true, while stream mode "5" gives false whatever the mode.
     */
    public boolean canUseP2p() {
        boolean supportP2p = false;
        if (isVTechCamera()) {
            supportP2p = true;
        } else if (attributes != null && attributes.getP2pProtocol() != null &&
                getP2pProtocolMajor(attributes.getP2pProtocol()) >= 1) {
            if (attributes.getStreammode() != null) {
                if (attributes.getStreammode().equalsIgnoreCase("6")) {
                    supportP2p = true;
                }

            } else if (this.mode != null && mode.equalsIgnoreCase("p2p")) {
                supportP2p = true;
            }
        }
        return supportP2p;
    }

    /**
     * Makes the same checks as canUseP2p except that the protocol major must be at least 2, so
     * "1_3" passes canUseP2p but fails here.
     */
    public boolean canUseP2pRelay() {
        boolean supportP2pRelay = false;
        if (isVTechCamera()) {
            supportP2pRelay = true;
        } else if (attributes != null && attributes.getP2pProtocol() != null &&
                getP2pProtocolMajor(attributes.getP2pProtocol()) >= 2) {
            if (attributes.getStreammode() != null) {
                if (attributes.getStreammode().equalsIgnoreCase("6")) {
                    supportP2pRelay = true;
                }
            } else if (this.mode != null && mode.equalsIgnoreCase("p2p")) {
                supportP2pRelay = true;
            }
        }
        return supportP2pRelay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getSnapshotModifiedAt() {
        return snapshotModifiedAt;
    }

    public void setSnapshotModifiedAt(String snapshotModifiedAt) {
        this.snapshotModifiedAt = snapshotModifiedAt;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getFirmwareStatus() {
        return firmwareStatus;
    }

    public void setFirmwareStatus(int firmwareStatus) {
        this.firmwareStatus = firmwareStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanChangedAt() {
        return planChangedAt;
    }

    public void setPlanChangedAt(String planChangedAt) {
        this.planChangedAt = planChangedAt;
    }

    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    public void setLastAccessedDate(String lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    public String getHostSSID() {
        return hostSSID;
    }

    public void setHostSSID(String hostSSID) {
        this.hostSSID = hostSSID;
    }

    public String getHostRouter() {
        return hostRouter;
    }

    public void setHostRouter(String hostRouter) {
        this.hostRouter = hostRouter;
    }

    public DeviceLocation getDeviceLocation() {
        return this.deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public FreeTrial getDeviceFreeTrial() {
        return this.deviceFreeTrial;
    }

    public void setDeviceFreeTrial(FreeTrial deviceFreeTrial) {
        this.deviceFreeTrial = deviceFreeTrial;
    }

    /**
     * No setter exists for attributes; the constructor or the public field sets it.
     */
    public Attributes getDeviceAttributes() {
        return this.attributes;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Holds the same value as parentId whenever both come from the constructor.
     */
    public String getParentRegistrationId() {
        return parentRegistrationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public int getFreeTrialQuota() {
        return free_trial_quota;
    }

    public boolean isSupportMvrScheduling() {
        // The && skips the firmware check for 0921 and 0931. Other models strip every dot and
        // compare the digits as one integer: "1.19.02" gives 11902 and passes, while "1.19.01"
        // gives 11901 and fails. A null firmware version, or one left with non-digits, throws, and
        // nothing here catches it.
        return (!modelId.equals("0921") && !modelId.equals("0931")) && Integer.valueOf(firmwareVersion.replace(".", "")) >= 11902;
    }
}
