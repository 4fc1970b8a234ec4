/*
 * Gson-mapped holder for one section row: three strings with getters and no setters.
 */
package subjectdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One class section under a staff subject, with its percentage.
 */
public class SectionItem {
    @Expose
    @SerializedName("class_name")
    private String className;

    @Expose
    @SerializedName("section_name")
    private String sectionName;

    /**
     * The percentage is kept as a string, so no numeric check happens here.
     */
    @Expose
    @SerializedName("percentage")
    private String percentage;

    public String getClassName() {
        return className;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPercentage() {
        return percentage;
    }
}
