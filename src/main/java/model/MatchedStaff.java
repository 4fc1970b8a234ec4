package model;

/**
 * One person whose enrolled UUID appears in a tracker name (a name may hold several UUIDs
 * separated by ';' for look-alikes). Used for staff and students alike.
 */
public class MatchedStaff {
    private String id;
    private String name;
    private String uuid;
    private String column3;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    /**
     * The student id that attendance is recorded under is the matched UUID.
     */
    public String getStudentId() {
        return uuid;
    }

    /**
     * The enrolment number shown for a match is the enrolment row's column3.
     */
    public String getEnrollId() {
        return column3;
    }
}
