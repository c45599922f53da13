/*
 * Stores one device's free-trial state as an ActiveAndroid row, copied field by field from the
 * subscriptions FreeTrial. Getters substitute "expired" for a missing status or timestamp.
 * getCreatedAt and getUpdatedAt write that value into the field, so a later save stores it, while
 * getStatus leaves the field null.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "FreeTrial")
public class FreeTrial extends Model {

    @Column(name = "planId")
    public String planId;

    @Column(name = "status")
    public String status;

    @Column(name = "trialPeriodDays")
    public int trialPeriodDays;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    public FreeTrial() {

    }

    /**
     * A null argument leaves every field null or zero, as the no-argument constructor does.
     */
    public FreeTrial(base.hubble.subscriptions.FreeTrial serializedFreeTrial) {
        if (serializedFreeTrial != null) {
            this.planId = serializedFreeTrial.getPlanId();
            this.status = serializedFreeTrial.getStatus();
            this.trialPeriodDays = serializedFreeTrial.getTrialPeriodDays();
            this.createdAt = serializedFreeTrial.getCreatedAt();
            this.updatedAt = serializedFreeTrial.getUpdatedAt();
        }
    }

    /**
     * Matches "active" exactly and case-sensitively, so a null status gives false even though
     * getStatus reports "expired" for it.
     */
    public boolean isActive() {
        return status != null && status.equals("active");
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /**
     * active, expired
     *
     * @return status, or "expired" when none is set
     */
    public String getStatus() {
        return status != null ? status : "expired";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTrialPeriodDays() {
        return trialPeriodDays;
    }

    public void setTrialPeriodDays(int trialPeriodDays) {
        this.trialPeriodDays = trialPeriodDays;
    }

    public String getCreatedAt() {
        if (createdAt == null) {
            createdAt = "expired";
        }
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        if (updatedAt == null) {
            updatedAt = "expired";
        }
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
