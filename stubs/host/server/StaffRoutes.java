/*
 * Server stand-in routes of the staff domain: enrolment list, enrolment upload, contact and
 * profile, enrolment status, peer details, attendance submit and sync, the monthly attendance
 * report (computed from the stored attendance) and the Aadhaar check (OTP and fingerprint).
 * Face files go to the file store's face bucket as staff/<uuid>/<version>/<uuid>.dat|.jpg; the
 * school's group file (groupBucketName/schools/<organization_id>.dat) is the concatenation of its
 * enrolled staff's .dat files (face SDK stand-in memory files).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import static server.ServerStandIn.Access.TOKEN;
import static server.ServerStandIn.json;
import static server.ServerStandIn.num;
import static server.ServerStandIn.obj;
import static server.ServerStandIn.str;

public class StaffRoutes {

    private final ServerStandIn server;
    /** Aadhaar OTP transactions by trans_id: {user_id, otp, expires, tries}. */
    private final Map<String, JsonObject> aadhaar = new HashMap<>();

    StaffRoutes(ServerStandIn server) {
        this.server = server;
        server.route("GET", "api/staff/enrollment-list", TOKEN, this::enrollmentList);
        server.route("POST", "api/staff/enrollment", TOKEN, this::uploadEnrollment);
        server.route("POST", "api/staff/contact", TOKEN, this::contact);
        server.route("GET", "api/staff/enrollment-status", TOKEN, this::enrollmentStatus);
        server.route("GET", "api/staff/details", TOKEN, this::details);
        server.route("POST", "api/staff/attendance", TOKEN, this::attendance);
        server.route("GET", "api/staff/attendance-report", TOKEN, this::report);
        server.route("POST", "api/aadhaar/authenticate", TOKEN, this::aadhaarAuthenticate);
    }

    String facesBucket() {
        return str(server.data().getAsJsonObject("settings"), "imageDatBucketName");
    }

    String groupBucket() {
        return str(server.data().getAsJsonObject("settings"), "groupBucketName");
    }

    // ------------------------------------------------------------------ enrolment

    /** A staff record as the app's StaffEnrollmentTable reads it, with the day's attendance. */
    JsonObject record(JsonObject staff, String day) {
        JsonObject school = server.account.school(str(staff, "organization_id"));
        List<JsonObject> punches = punches(str(staff, "uuid"), day);
        String imageKey = str(staff, "face_image_object");
        String datKey = str(staff, "face_dat_object");
        return obj("uuid", num(staff, "uuid"), "staffId", num(staff, "staffId"), "enrollmentNo", num(staff, "enrollmentNo"),
                "name", str(staff, "name"), "staff_name", str(staff, "name"), "gender", str(staff, "gender"),
                "mobileNumber", str(staff, "mobileNumber"), "emailId", str(staff, "emailId"),
                "organization_id", num(staff, "organization_id"), "school_name", str(school, "organization_name"),
                "district_id", num(school, "district_id"), "district_name", str(school, "district_name"),
                "staff_code", str(staff, "staff_code"), "staffrollnumber", str(staff, "staffrollnumber"),
                "user_id", str(staff, "uuid"), "staff_uuid", str(staff, "uuid"), "column3", str(staff, "staffId"),
                "is_enrolled", str(staff, "is_enrolled"), "enrolled_date", str(staff, "enrolled_date"),
                "face_image_object", imageKey, "face_dat_object", datKey,
                "image", imageKey.isEmpty() ? "" : server.fileUrl(facesBucket(), imageKey),
                "datfile", datKey.isEmpty() ? "" : server.fileUrl(facesBucket(), datKey),
                "camera_config", "back", "is_aadhar_verified", staff.has("is_aadhar_verified") && staff.get("is_aadhar_verified").getAsBoolean(),
                "photoId", "", "aadharNo", "", "status", "ACTIVE", "isPeer", 0, "isNextDay", 0,
                "is_present", punches.isEmpty() ? "0" : "1", "io_time", punches.isEmpty() ? "" : str(punches.get(0), "time"),
                "in_time", punches.isEmpty() ? "" : str(punches.get(0), "time"),
                "out_time", punches.size() < 2 ? "" : str(punches.get(punches.size() - 1), "time"),
                "latitude", school == null ? 0 : Double.parseDouble(str(school, "latitude")),
                "longitude", school == null ? 0 : Double.parseDouble(str(school, "longitude")));
    }

    private ServerStandIn.Reply enrollmentList(ServerStandIn.Request r) {
        String org = str(r.user, "organization_id");
        String day = r.query("date").isEmpty() ? ServerStandIn.today() : ServerStandIn.dayOf(r.query("date"));
        JsonArray list = new JsonArray();
        List<byte[]> dats = new ArrayList<>();
        for (JsonObject staff : server.where("staff", "organization_id", org)) {
            list.add(record(staff, day));
            byte[] dat = "1".equals(str(staff, "is_enrolled")) ? server.file(facesBucket(), str(staff, "face_dat_object")) : null;
            if (dat != null) {
                dats.add(dat);
            }
        }
        String groupKey = "schools/" + org + ".dat";
        long time = server.storeGroupDat(groupBucket(), groupKey, dats);
        return json(obj("status", "success", "list", list, "group_dat_file", time == 0 ? "" : groupKey,
                "group_dat_file_timestamp", time, "face_image_object", ""));
    }

    /** Stores uploaded face files and marks each staff member enrolled. */
    private ServerStandIn.Reply uploadEnrollment(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonArray items = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        List<String> refused = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject staff = server.find("staff", "uuid", str(item, "uuid"));
            byte[] image = ServerStandIn.fromBase64(str(item, "image"));
            byte[] dat = ServerStandIn.fromBase64(str(item, "datFile"));
            if (dat == null) {
                dat = memoryFile(str(item, "uuid"), str(item, "chbase64template"));
            }
            if (staff == null || !str(staff, "organization_id").equals(str(r.user, "organization_id")) || image == null || dat == null) {
                refused.add(str(item, "uuid"));
                continue;
            }
            storeFaces(staff, "staff", item, image, dat);
            staff.addProperty("is_enrolled", "1");
            if (item.has("is_aadhar_verified")) {
                staff.addProperty("is_aadhar_verified", item.get("is_aadhar_verified").getAsBoolean());
            }
        }
        if (items.size() == 0 || !refused.isEmpty()) {
            return json(obj("status", "fail", "message", "Enrolment refused for " + (refused.isEmpty() ? "an empty list" : String.join(", ", refused))));
        }
        return json(obj("status", "Success", "message", "Enrolment data uploaded"));
    }

    /** Stores a person's uploaded face files (and photo ID) as the next face version under folder, and points the record at them. */
    void storeFaces(JsonObject person, String folder, JsonObject item, byte[] image, byte[] dat) {
        long version = num(person, "face_version") + 1;
        String prefix = folder + "/" + str(person, "uuid") + "/" + version + "/" + str(person, "uuid");
        server.putFile(facesBucket(), prefix + ".jpg", image);
        server.putFile(facesBucket(), prefix + ".dat", dat);
        byte[] photoId = ServerStandIn.fromBase64(str(item, "photo_id"));
        if (photoId != null) {
            server.putFile(facesBucket(), prefix + "-photo-id.jpg", photoId);
        }
        person.addProperty("face_version", version);
        person.addProperty("face_image_object", prefix + ".jpg");
        person.addProperty("face_dat_object", prefix + ".dat");
        person.addProperty("enrolled_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** A one-entry face SDK stand-in memory file from a Base64 template; null when there is none. */
    static byte[] memoryFile(String name, String template) {
        byte[] bytes = ServerStandIn.fromBase64(template);
        if (bytes == null || bytes.length != 260) {
            return null;
        }
        return ("FSDK-STANDIN-TRACKER-MEMORY 1\n1\t" + name + "\t" + java.util.Base64.getEncoder().encodeToString(bytes) + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private ServerStandIn.Reply contact(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject staff = server.find("staff", "uuid", str(body, "uuid"));
        String mobile = str(body, "mobile_number").trim();
        String email = str(body, "email_id").trim();
        if (staff == null) {
            return json(obj("status", 0, "message", "No such staff member"));
        }
        if (!mobile.matches("[6-9]\\d{9}")) {
            return json(obj("status", 0, "message", "Enter a valid 10-digit mobile number"));
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(obj("status", 0, "message", "Enter a valid email address"));
        }
        staff.addProperty("mobileNumber", mobile);
        staff.addProperty("emailId", email);
        JsonObject user = server.find("users", "user_id", str(staff, "uuid"));
        if (user != null && num(user, "role_id") == 2) {
            user.addProperty("mobileNumber", mobile);
            user.addProperty("emailId", email);
        }
        return json(obj("status", 1, "message", "Contact details updated"));
    }

    /** The staff record of a user name (login) or staff code. */
    JsonObject staffOf(String name) {
        JsonObject user = server.find("users", "username", name);
        if (user != null && num(user, "role_id") == 2) {
            return server.find("staff", "uuid", str(user, "user_id"));
        }
        for (JsonElement staff : server.table("staff")) {
            if (str(staff.getAsJsonObject(), "staff_code").equalsIgnoreCase(name.trim())) {
                return staff.getAsJsonObject();
            }
        }
        return null;
    }

    private ServerStandIn.Reply enrollmentStatus(ServerStandIn.Request r) {
        JsonObject staff = staffOf(r.query("user_name"));
        if (staff == null) {
            return json(obj("status", "fail", "message", "No staff record for this user"));
        }
        return json(obj("status", "success", "list", obj("uuid", num(staff, "uuid"), "is_enrolled", num(staff, "is_enrolled"),
                "enrolled_date", str(staff, "enrolled_date"), "face_dat_object", str(staff, "face_dat_object"),
                "face_image_object", str(staff, "face_image_object"))));
    }

    private ServerStandIn.Reply details(ServerStandIn.Request r) {
        JsonObject staff = staffOf(r.query("emp_code"));
        if (staff == null) {
            return json(obj("status", "failed", "message", "No staff member has this code"));
        }
        JsonObject record = record(staff, ServerStandIn.today());
        // the peer's first Check In (punch type 1) of today, empty when there is none
        String checkIn = punches(str(staff, "uuid"), ServerStandIn.today()).stream().filter(p -> str(p, "punch_type_id").equals("1"))
                .map(p -> str(p, "time")).findFirst().orElse("");
        return json(obj("status", "success", "list", obj("uuid", num(staff, "uuid"), "emp_id", num(staff, "staffId"),
                "name", str(staff, "name"), "emp_dep_code", str(staff, "staff_code"), "staffrollnumber", str(staff, "staffrollnumber"),
                "enrollmentNo", str(staff, "enrollmentNo"), "is_enrolled", num(staff, "is_enrolled"), "enrolled_date", str(staff, "enrolled_date"),
                "in_time", checkIn, "face_image", record.get("image"), "face_dat", record.get("datfile"),
                "face_image_object", str(staff, "face_image_object"), "face_dat_object", str(staff, "face_dat_object"),
                "roster_master", server.table("roster_master"))));
    }

    // ------------------------------------------------------------------ attendance

    /** The stored punches of a staff member on a day, earliest first. */
    List<JsonObject> punches(String uuid, String day) {
        List<JsonObject> punches = new ArrayList<>();
        for (JsonObject punch : server.where("staff_attendance", "uuid", uuid)) {
            if (str(punch, "day").equals(day)) {
                punches.add(punch);
            }
        }
        punches.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return punches;
    }

    /** Whether the staff member has a stored punch on the day (yyyy-MM-dd). */
    boolean presentOn(String uuid, String day) {
        return !punches(uuid, day).isEmpty();
    }

    /** Keeps each punch of "users" (submit from the school phone, sync from the staff phone). */
    private ServerStandIn.Reply attendance(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonArray users = body.has("users") ? body.getAsJsonArray("users") : new JsonArray();
        List<String> unknown = new ArrayList<>();
        int kept = 0;
        for (JsonElement element : users) {
            JsonObject item = element.getAsJsonObject();
            JsonObject staff = server.find("staff", "uuid", str(item, "uuid"));
            String day = ServerStandIn.dayOf(str(item, "attendance_date"));
            if (day.isEmpty()) {
                day = ServerStandIn.dayOf(str(item, "date"));
            }
            if (staff == null || day.isEmpty()) {
                unknown.add(str(item, "uuid"));
                continue;
            }
            String time = ServerStandIn.timeOf(str(item, "date"));
            String org = str(item, "organization_id").isEmpty() ? str(item, "school_id") : str(item, "organization_id");
            boolean duplicate = false;
            for (JsonObject punch : punches(str(staff, "uuid"), day)) {
                duplicate |= str(punch, "time").equals(time) && str(punch, "punch_type_id").equals(str(item, "punch_type_id"));
            }
            if (!duplicate) {
                server.table("staff_attendance").add(obj("uuid", str(staff, "uuid"), "organization_id", org, "day", day, "time", time,
                        "punch_type_id", str(item, "punch_type_id"), "shift_id", str(item, "shift_id"), "mode", str(item, "attendancemode"),
                        "manual", str(item, "manual"), "latitude", str(item, "latitude"), "longitude", str(item, "longitude"),
                        "address", str(item, "address"), "device", str(item, "imei"), "by", str(r.user, "sno")));
            }
            kept++;
        }
        if (!unknown.isEmpty() || kept == 0) {
            return json(obj("status", "fail", "message", "Attendance not accepted for " + (unknown.isEmpty() ? "an empty list" : String.join(", ", unknown))));
        }
        return json(obj("status", "Success", "message", "Attendance synced: " + kept + " record(s)"));
    }

    /** The signed-in staff member's month: one row a day up to today, from the stored punches and leaves. */
    private ServerStandIn.Reply report(ServerStandIn.Request r) {
        JsonObject staff = num(r.user, "role_id") == 2 ? server.find("staff", "uuid", str(r.user, "user_id")) : null;
        JsonObject school = staff == null ? null : server.account.school(str(staff, "organization_id"));
        JsonArray days = new JsonArray();
        int month = (int) num(r.query("month"));
        int year = (int) num(r.query("year"));
        if (staff != null && month >= 1 && month <= 12 && year > 0) {
            LocalDate today = LocalDate.now();
            for (LocalDate date = LocalDate.of(year, month, 1); date.getMonthValue() == month && !date.isAfter(today); date = date.plusDays(1)) {
                List<JsonObject> punches = punches(str(staff, "uuid"), date.toString());
                boolean leave = server.leaves.onLeave(str(staff, "uuid"), date.toString());
                String status = !punches.isEmpty() ? "Present" : leave ? "Leave" : "Absent";
                days.add(obj("date", date.toString(), "status", status,
                        "bgcolor", !punches.isEmpty() ? "#C8E6C9" : leave ? "#FFE0B2" : "#FFCDD2",
                        "in_time", punches.isEmpty() ? "" : str(punches.get(0), "time"),
                        "out_time", punches.size() < 2 ? "" : str(punches.get(punches.size() - 1), "time")));
            }
        }
        return json(obj("department_teacher_id", str(staff, "staff_code"), "staff_name", str(staff, "name"),
                "in_time", str(school, "in_time"), "out_time", str(school, "out_time"), "data", days));
    }

    // ------------------------------------------------------------------ Aadhaar check

    private ServerStandIn.Reply aadhaarAuthenticate(ServerStandIn.Request r) throws Exception {
        JsonObject body = r.json();
        JsonObject staff = server.find("staff", "uuid", str(body, "user_id"));
        if (staff == null) {
            return json(obj("status", "fail", "msg", "No staff member with this ID", "message", "No staff member with this ID"));
        }
        if ("FINGER".equalsIgnoreCase(str(body, "mode"))) {
            // Only the RD service PID block's Resp errCode and non-empty Data are checked here, so
            // any captured PID marks the staff member verified; the Aadhaar authentication service
            // instead matches the encrypted fingerprint in Data against its records.
            if (!fingerprintCaptured(str(body, "pid_data"))) {
                return json(obj("status", "fail", "message", "Fingerprint authentication failed"));
            }
            staff.addProperty("is_aadhar_verified", true);
            return json(obj("status", "success", "message", "Aadhaar authentication successful"));
        }
        String transaction = "TX" + ServerStandIn.randomDigits(10);
        String code = ServerStandIn.randomDigits(6);
        aadhaar.put(transaction, obj("user_id", str(staff, "uuid"), "otp", code,
                "expires", System.currentTimeMillis() + AccountRoutes.OTP_LIFETIME_MS, "tries", 0));
        // The OTP is made here and only written to the log; the Aadhaar service sends its OTP by
        // SMS to the mobile number linked with the Aadhaar number, as the reply message says.
        ServerStandIn.log("Aadhaar OTP for staff " + str(staff, "uuid") + " (" + transaction + "): " + code);
        return json(obj("status", "Success", "message", "OTP sent to the mobile number linked with Aadhaar", "trans_id", transaction));
    }

    /** A PID block of the RD service: Resp errCode 0 and a non-empty Data element. */
    static boolean fingerprintCaptured(String pid) throws Exception {
        if (pid.trim().isEmpty()) {
            return false;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(pid.getBytes(StandardCharsets.UTF_8)));
        return document.getElementsByTagName("Resp").getLength() > 0
                && "0".equals(((org.w3c.dom.Element) document.getElementsByTagName("Resp").item(0)).getAttribute("errCode"))
                && document.getElementsByTagName("Data").getLength() > 0
                && !document.getElementsByTagName("Data").item(0).getTextContent().trim().isEmpty();
    }

    /** Checks an Aadhaar OTP {trans_id, user_id, otp} (reached through api/otp/verify). */
    JsonObject verifyAadhaarOtp(JsonObject body) {
        JsonObject transaction = aadhaar.get(str(body, "trans_id"));
        if (transaction == null || !str(transaction, "user_id").equals(str(body, "user_id"))
                || num(transaction, "expires") < System.currentTimeMillis() || num(transaction, "tries") >= AccountRoutes.OTP_TRIES) {
            return obj("status", "fail", "message", "The OTP has expired, send a new one");
        }
        if (!str(transaction, "otp").equals(str(body, "otp"))) {
            transaction.addProperty("tries", num(transaction, "tries") + 1);
            return obj("status", "fail", "message", "Invalid OTP");
        }
        aadhaar.remove(str(body, "trans_id"));
        server.find("staff", "uuid", str(body, "user_id")).addProperty("is_aadhar_verified", true);
        return obj("status", "Success", "message", "Aadhaar verified");
    }
}
