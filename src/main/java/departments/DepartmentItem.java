package departments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One department of the department list ("data" array of getDepartmentList), kept as gson in the
 * PROJECTSLIST preference. The logo is a Base64 image.
 */
public class DepartmentItem {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("logo")
    private String logo;

    @Expose
    @SerializedName("service_code")
    private String serviceCode;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
