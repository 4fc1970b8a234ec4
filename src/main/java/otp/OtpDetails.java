/*
 * Carries the OTP and the ids returned with it, from the generate response to the later verify and
 * set-PIN requests, as a plain mutable holder with a getter and a setter for each field.
 */
package otp;

/**
 * The "data" object of the generate-OTP response, kept for the verify and set-PIN requests.
 */
public class OtpDetails {
    private String otp;
    /**
     * sno and auditId are ints, so a value that was never set reads as 0.
     */
    private int sno;
    private int auditId;
    private String roleId;
    private String districtId;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public int getAuditId() {
        return auditId;
    }

    public void setAuditId(int auditId) {
        this.auditId = auditId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }
}
