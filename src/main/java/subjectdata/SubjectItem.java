/*
 * Gson-mapped subject with getters only, nesting its SectionItem list under "sections".
 */
package subjectdata;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subject the staff member teaches (getStaffSubjects), with its section, percentage and the
 * class sections it covers.
 */
public class SubjectItem {
    @Expose
    @SerializedName("subject_name")
    private String subjectName;

    @Expose
    @SerializedName("section_name")
    private String sectionName;

    @Expose
    @SerializedName("percentage")
    private String percentage;

    /**
     * Starts empty, so a response without "sections" gives an empty list rather than null. A JSON
     * null still replaces it with null.
     */
    @Expose
    @SerializedName("sections")
    private List<SectionItem> sections = new ArrayList<>();

    public String getSubjectName() {
        return subjectName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPercentage() {
        return percentage;
    }

    /**
     * Returns the held list itself, so changes made through it alter this item.
     */
    public List<SectionItem> getSections() {
        return sections;
    }
}
