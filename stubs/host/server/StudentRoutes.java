/*
 * Server stand-in routes of the student domain: class sections (of the school, of a teacher,
 * still free for a teacher), student enrolment list and upload, student attendance, uploaded group
 * .dat files and period records. Face files go to the face bucket as
 * students/<uuid>/<version>/<uuid>.dat|.jpg; a section's group file
 * (groupBucketName/sections/<school_class_id>.dat) is the concatenation of its enrolled students'
 * .dat files (face SDK stand-in memory files).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.ServerStandIn.Access.TOKEN;
import static server.ServerStandIn.json;
import static server.ServerStandIn.num;
import static server.ServerStandIn.obj;
import static server.ServerStandIn.str;

public class StudentRoutes {

    private final ServerStandIn server;

    StudentRoutes(ServerStandIn server) {
        this.server = server;
        server.route("GET", "api/sections", TOKEN, this::sections);
        server.route("GET", "api/students/enrollment-list", TOKEN, this::enrollmentList);
        server.route("POST", "api/students/enrollment", TOKEN, this::uploadEnrollment);
        server.route("POST", "api/students/attendance", TOKEN, this::attendance);
        server.route("POST", "api/students/group-dat", TOKEN, this::uploadGroupDat);
        server.route("POST", "api/periods", TOKEN, this::periods);
    }

    // ------------------------------------------------------------------ sections

    /** The section of an id when it belongs to the organization, else null. */
    JsonObject section(String id, String organizationId) {
        JsonObject section = server.find("sections", "school_class_id", id);
        return section != null && str(section, "organization_id").equals(organizationId) ? section : null;
    }

    List<JsonObject> studentsOfSchool(String organizationId) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject section : server.where("sections", "organization_id", organizationId)) {
            students.addAll(server.where("students", "school_class_id", str(section, "school_class_id")));
        }
        return students;
    }

    /** The school's teacher-class mappings: {class_section, subject_name, teacher}. */
    List<JsonObject> classMappings(String organizationId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : server.table("staff_classes")) {
            JsonObject mapping = element.getAsJsonObject();
            JsonObject section = section(str(mapping, "school_class_id"), organizationId);
            JsonObject staff = server.find("staff", "uuid", str(mapping, "user_id"));
            if (section != null) {
                rows.add(obj("class_section", str(section, "class_section"), "subject_name", str(mapping, "subject_name"),
                        "teacher", str(staff, "name")));
            }
        }
        return rows;
    }

    boolean mapped(String userId, String sectionId) {
        for (JsonObject mapping : server.where("staff_classes", "user_id", userId)) {
            if (str(mapping, "school_class_id").equals(sectionId)) {
                return true;
            }
        }
        return false;
    }

    /** A section as OrganizationSection reads it, with today's counts. */
    JsonObject sectionRecord(JsonObject section, String type, JsonObject user) {
        String id = str(section, "school_class_id");
        List<JsonObject> students = server.where("students", "school_class_id", id);
        String today = ServerStandIn.today();
        long enrolled = students.stream().filter(s -> num(s, "is_face_enrolled") == 1).count();
        long attended = students.stream().filter(s -> presentOn(str(s, "uuid"), today)).count();
        int total = students.size();
        return obj("status", str(section, "status"), "userType", type, "classSectionId", num(section, "school_class_id"),
                "sno", str(user, "sno"), "school_class_id", num(section, "school_class_id"), "class_name", str(section, "class_name"),
                "section", num(section, "section"), "class_section", str(section, "class_section"), "color_code", str(section, "color_code"),
                "enrolled", enrolled, "total", total, "attended", String.valueOf(attended),
                "attended_percentage", String.valueOf(total == 0 ? 0 : attended * 100 / total),
                "enrolled_percentage", total == 0 ? 0 : enrolled * 100 / total, "school_id", str(section, "organization_id"),
                "groupDatFile", "sections/" + id + ".dat", "period_id", 0);
    }

    /** type "school": the school's sections; "staff": the teacher's; "staffavailable": those the teacher has not. */
    private ServerStandIn.Reply sections(ServerStandIn.Request r) {
        String type = r.query("type");
        JsonArray list = new JsonArray();
        for (JsonObject section : server.where("sections", "organization_id", str(r.user, "organization_id"))) {
            boolean mine = mapped(str(r.user, "user_id"), str(section, "school_class_id"));
            if (type.equals("school") || (type.equals("staff") && mine) || (type.equals("staffavailable") && !mine)) {
                list.add(sectionRecord(section, type, r.user));
            }
        }
        return json(list);
    }

    // ------------------------------------------------------------------ enrolment

    JsonObject studentRecord(JsonObject student, String organizationId, String day) {
        String imageKey = str(student, "face_image_object");
        String datKey = str(student, "face_dat_object");
        String bucket = server.staff.facesBucket();
        return obj("studentId", num(student, "studentId"), "enrollmentNo", num(student, "enrollmentNo"),
                "roll_number", num(student, "roll_number"), "name", str(student, "name"), "gender", str(student, "gender"),
                "school_id", num(organizationId), "uuid", str(student, "uuid"), "school_class_id", num(student, "school_class_id"),
                "status", 1, "is_face_enrolled", num(student, "is_face_enrolled"), "enrolled_date", str(student, "enrolled_date"),
                "face_image_object", imageKey, "face_dat_object", datKey,
                "face_image", imageKey.isEmpty() ? "" : server.fileUrl(bucket, imageKey),
                "face_dat", datKey.isEmpty() ? "" : server.fileUrl(bucket, datKey),
                "mobile_number", str(student, "mobile_number"), "aadharNo", "", "is_twin", "0", "twin_uuid", "",
                "is_reenroll_enabled", "1", "dupuuid", "", "matchuuid", "", "is_verified", "1", "photoId", "",
                "is_present", presentOn(str(student, "uuid"), day) ? 1 : 0, "io_time", "", "column1", "ACTIVE",
                "column3", str(student, "roll_number"));
    }

    private ServerStandIn.Reply enrollmentList(ServerStandIn.Request r) {
        String org = str(r.user, "organization_id");
        JsonObject section = section(r.query("class_section_id"), org);
        if (section == null) {
            return json(404, obj("status", "fail", "message", "No such class section in your school"));
        }
        String day = r.query("date").isEmpty() ? ServerStandIn.today() : ServerStandIn.dayOf(r.query("date"));
        JsonArray list = new JsonArray();
        List<byte[]> dats = new ArrayList<>();
        for (JsonObject student : server.where("students", "school_class_id", str(section, "school_class_id"))) {
            list.add(studentRecord(student, org, day));
            byte[] dat = num(student, "is_face_enrolled") == 1 ? server.file(server.staff.facesBucket(), str(student, "face_dat_object")) : null;
            if (dat != null) {
                dats.add(dat);
            }
        }
        String groupKey = "sections/" + str(section, "school_class_id") + ".dat";
        long time = server.storeGroupDat(server.staff.groupBucket(), groupKey, dats);
        return json(obj("status", "success", "list", list, "group_dat_file", time == 0 ? "" : groupKey, "group_dat_file_timestamp", time));
    }

    private ServerStandIn.Reply uploadEnrollment(ServerStandIn.Request r) {
        JsonObject body = r.json();
        String org = str(r.user, "organization_id");
        JsonArray items = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        List<String> refused = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject student = server.find("students", "uuid", str(item, "uuid"));
            byte[] image = ServerStandIn.fromBase64(str(item, "image"));
            byte[] dat = ServerStandIn.fromBase64(str(item, "datFile"));
            if (dat == null) {
                dat = StaffRoutes.memoryFile(str(item, "uuid"), str(item, "chbase64template"));
            }
            if (student == null || section(str(student, "school_class_id"), org) == null || image == null || dat == null) {
                refused.add(str(item, "uuid"));
                continue;
            }
            server.staff.storeFaces(student, "students", item, image, dat);
            student.addProperty("is_face_enrolled", 1);
        }
        if (items.size() == 0 || !refused.isEmpty()) {
            return json(obj("status", "fail", "message", "Enrolment refused for " + (refused.isEmpty() ? "an empty list" : String.join(", ", refused))));
        }
        return json(obj("status", "Success", "message", "Enrolment data uploaded"));
    }

    // ------------------------------------------------------------------ attendance, group files, periods

    /** Whether the student's last stored mark of the day (yyyy-MM-dd) is present. */
    boolean presentOn(String uuid, String day) {
        boolean present = false;
        for (JsonObject mark : server.where("student_attendance", "uuid", uuid)) {
            if (str(mark, "day").equals(day)) {
                present = mark.get("present").getAsBoolean();
            }
        }
        return present;
    }

    private ServerStandIn.Reply attendance(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonArray users = body.has("users") ? body.getAsJsonArray("users") : new JsonArray();
        List<String> unknown = new ArrayList<>();
        for (JsonElement element : users) {
            JsonObject item = element.getAsJsonObject();
            JsonObject student = server.find("students", "uuid", str(item, "uuid"));
            String day = ServerStandIn.dayOf(str(item, "date"));
            if (student == null || day.isEmpty() || section(str(student, "school_class_id"), str(r.user, "organization_id")) == null) {
                unknown.add(str(item, "uuid"));
                continue;
            }
            server.table("student_attendance").add(obj("uuid", str(student, "uuid"), "class_section_id", str(student, "school_class_id"),
                    "day", day, "time", ServerStandIn.timeOf(str(item, "date")), "present", !"absent".equalsIgnoreCase(str(item, "action_type")),
                    "period_id", str(item, "period_id"), "manual", str(item, "manual"), "latitude", str(item, "latitude"),
                    "longitude", str(item, "longitude"), "device", str(item, "imei"), "by", str(r.user, "sno")));
        }
        if (!unknown.isEmpty() || users.size() == 0) {
            return json(obj("status", "fail", "message", "Attendance not accepted for " + (unknown.isEmpty() ? "an empty list" : String.join(", ", unknown))));
        }
        return json(obj("status", "Success", "message", "Attendance synced: " + users.size() + " record(s)"));
    }

    /** Keeps each group file the phone sends, per section, in the group bucket under uploads/. */
    private ServerStandIn.Reply uploadGroupDat(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonArray items = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        int kept = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            byte[] dat = ServerStandIn.fromBase64(str(item, "group_dat"));
            if (section(str(item, "class_id"), str(r.user, "organization_id")) == null || dat == null) {
                return json(obj("status", "fail", "message", "Group file refused for class " + str(item, "class_id")));
            }
            server.putFile(server.staff.groupBucket(), "uploads/sections/" + str(item, "class_id") + ".dat", dat);
            kept++;
        }
        return json(obj("status", "success", "message", kept + " group file(s) uploaded"));
    }

    private ServerStandIn.Reply periods(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonArray items = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (section(str(item, "class_id"), str(r.user, "organization_id")) == null) {
                return json(obj("status", "fail", "message", "Period refused for class " + str(item, "class_id")));
            }
            server.table("periods").add(obj("class_id", str(item, "class_id"), "period_id", str(item, "period_id"),
                    "latitude", str(item, "lat"), "longitude", str(item, "long"), "timetaken", str(item, "timetaken"),
                    "datetime", str(item, "datetime"), "by", str(r.user, "sno")));
        }
        return json(obj("status", "success", "message", items.size() + " period record(s) synced"));
    }
}
