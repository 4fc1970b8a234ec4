/*
 * Server stand-in routes of the account domain: configuration server, department list and
 * branding, app settings, login, first-login OTP and PIN, password update and change, roster,
 * notification links, time table, geofence and the web pages (privacy, help, ticket, detailed
 * report, leaves, time table, notifications). Paths are those of the app's ApiService.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.ServerStandIn.Access.COOKIE;
import static server.ServerStandIn.Access.OPEN;
import static server.ServerStandIn.Access.TOKEN;
import static server.ServerStandIn.html;
import static server.ServerStandIn.json;
import static server.ServerStandIn.num;
import static server.ServerStandIn.obj;
import static server.ServerStandIn.status;
import static server.ServerStandIn.str;

public class AccountRoutes {

    /** OTPs stay valid this long and allow this many wrong tries. */
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000;
    static final int OTP_TRIES = 5;

    private final ServerStandIn server;
    /** Login OTPs by audit id: {audit_id, sno, otp, expires, tries, verified}. */
    private final Map<Long, JsonObject> otps = new HashMap<>();
    private long lastAuditId;

    AccountRoutes(ServerStandIn server) {
        this.server = server;
        server.route("GET", "config/baseurl", OPEN, this::baseUrlConfig);
        server.route("GET", "api/departments", OPEN, r -> json(obj("status", "success", "data", departmentList())));
        server.route("GET", "api/departments/{id}/branding", OPEN, this::branding);
        server.route("GET", "api/app-settings", OPEN, this::appSettings);
        server.route("POST", "api/login", OPEN, this::login);
        server.route("POST", "api/otp/generate", OPEN, this::generateOtp);
        server.route("POST", "api/otp/verify", OPEN, this::verifyOtp);
        server.route("POST", "api/pin", TOKEN, this::setPin);
        server.route("POST", "api/password/update", TOKEN, this::updatePassword);
        server.route("POST", "api/password/change", OPEN, this::changePassword);
        server.route("GET", "api/roster", TOKEN, r -> json(obj("status", 1, "data", obj(
                "punch_type_master", server.table("punch_type_master"), "roster_master", server.table("roster_master")))));
        server.route("GET", "api/notification-links", TOKEN, r -> json(obj("status", "success", "message", "", "data", JsonArrays.of(
                obj("link", server.url("pages/notifications/students"), "label", "Students absent today"),
                obj("link", server.url("pages/notifications/staff"), "label", "Staff absent today")))));
        server.route("GET", "api/timetable", TOKEN, r -> json(obj("status", "success", "message", "successfully",
                "pdfContent", obj("webview_url", server.url("pages/timetable?organization_id=" + str(r.user, "organization_id"))))));
        server.route("POST", "api/geofence", TOKEN, this::geofence);
        server.route("GET", "pages/privacy", OPEN, r -> page("Privacy policy", "<p>" + str(settings().getAsJsonObject("privacyPolicies"), "staff_privacy_policies")
                + "</p><p>" + str(settings().getAsJsonObject("privacyPolicies"), "student_privacy_policies") + "</p>"));
        server.route("GET", "pages/help", OPEN, r -> page("Help", "<p>Choose your department, sign in with your user ID and password,"
                + " then take attendance from the home screen. First sign-in: use First Time Login with your mobile number.</p>"));
        server.route("GET", "pages/ticket", OPEN, r -> page("Raise a ticket", "<p>Write to the department's IT cell with your user ID.</p>"));
        server.route("GET", "pages/timetable", OPEN, this::timetablePage);
        server.route("GET", "pages/report", COOKIE, this::reportPage);
        server.route("GET", "pages/leaves", COOKIE, r -> page("Leaves", server.leaves.leavesTable(schoolsOf(r.user))));
        server.route("GET", "pages/notifications/{kind}", COOKIE, this::notificationsPage);
    }

    /** Small builder of JSON arrays. */
    static final class JsonArrays {
        static JsonArray of(JsonElement... items) {
            JsonArray array = new JsonArray();
            for (JsonElement item : items) {
                array.add(item);
            }
            return array;
        }
    }

    JsonObject settings() {
        return server.data().getAsJsonObject("settings");
    }

    /** The school of an organization id, or null. */
    JsonObject school(Object organizationId) {
        return server.find("schools", "organization_id", organizationId);
    }

    /** The schools a user sees: their own, or every school of their district for roles 3 and up. */
    List<JsonObject> schoolsOf(JsonObject user) {
        return num(user, "role_id") >= 3 ? server.where("schools", "district_id", str(user, "district_id"))
                : server.where("schools", "organization_id", str(user, "organization_id"));
    }

    // ------------------------------------------------------------------ department choice and settings

    private ServerStandIn.Reply baseUrlConfig(ServerStandIn.Request r) {
        JsonObject config = server.data().getAsJsonObject("config");
        return json(obj("frkey_timestamp", str(config, "frkey_timestamp"), "base_url", server.baseUrl(),
                "minioBaseUrl", server.storageUrl(), "serviceCode", str(config, "service_code")));
    }

    private JsonArray departmentList() {
        JsonArray list = new JsonArray();
        for (JsonElement department : server.table("departments")) {
            list.add(ServerStandIn.pick(department.getAsJsonObject(), "id", "name", "logo", "service_code"));
        }
        return list;
    }

    private ServerStandIn.Reply branding(ServerStandIn.Request r) {
        JsonObject department = server.find("departments", "id", r.pathParams.get("id"));
        if (department == null) {
            return json(404, status("fail", "No such department"));
        }
        return json(obj("status", "success", "data", ServerStandIn.pick(department, "id", "name", "service_code", "logo", "header_logo")));
    }

    private ServerStandIn.Reply appSettings(ServerStandIn.Request r) {
        String device = r.query("mac_address");
        if (!device.isEmpty() && server.find("devices", "mac_address", device) == null) {
            server.table("devices").add(obj("mac_address", device, "first_seen", ServerStandIn.today()));
        }
        JsonObject reply = settings().deepCopy();
        reply.addProperty("privacyPolicy", server.url("pages/privacy"));
        reply.addProperty("helpUrl", server.url("pages/help"));
        reply.addProperty("support_link", server.url("pages/ticket"));
        return json(reply);
    }

    // ------------------------------------------------------------------ login

    private ServerStandIn.Reply login(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject user = server.find("users", "username", str(body, "username"));
        String password = ServerStandIn.decrypt(str(body, "password"));
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            return json(obj("status", "fail", "message", "Invalid user ID or password"));
        }
        server.table("logins").add(obj("sno", user.get("sno"), "time", System.currentTimeMillis(),
                "device_model", str(body, "device_model"), "device_version", str(body, "device_version"), "app_version", str(body, "app_version")));
        return json(obj("status", "success", "message", "Login successful", "accessToken", server.issueToken(user), "userinfo", userInfo(user)));
    }

    /** What the login screen reads about the user, their school and their staff record. */
    JsonObject userInfo(JsonObject user) {
        JsonObject school = school(str(user, "organization_id"));
        JsonObject login = server.data().getAsJsonObject("login");
        JsonObject info = obj("sno", user.get("sno"), "role_id", user.get("role_id"), "district_id", user.get("district_id"),
                "user_id", user.get("user_id"), "organization_id", user.get("organization_id"),
                "organization_name", school == null ? "" : str(school, "organization_name"),
                "is_password_updated", user.get("is_password_updated"), "mobileNumber", str(user, "mobileNumber"),
                "emailId", str(user, "emailId"), "logout_time", login.get("logout_time"), "no_shift_message", str(login, "no_shift_message"),
                "detailed_web_view_url", server.url("pages/report"), "leaves_web_view_url", server.url("pages/leaves"),
                "current_time_stamp", String.valueOf(System.currentTimeMillis()), "usermenus", menus(str(user, "role_id")),
                "profileTimeUpdate", login.has("profile_update") && login.get("profile_update").getAsBoolean(),
                "enrollmentTimeUpdate", login.has("enrollment_update") && login.get("enrollment_update").getAsBoolean());
        if (school != null) {
            for (String name : new String[]{"in_time", "out_time", "latitude", "longitude", "organization_radius", "schoolmanualattendace",
                    "staffmanualattendace", "map_coordinates_enabled", "is_geofense_enabled", "is_period_wise_attendance_enabled",
                    "is_staff_aadhar_checked", "is_student_aadhar_checked", "disable_student_module"}) {
                info.add(name, school.get(name));
            }
            JsonArray locations = new JsonArray();
            for (JsonElement location : school.getAsJsonArray("geo_locations")) {
                JsonObject copy = location.getAsJsonObject().deepCopy();
                copy.add("organization_id", school.get("organization_id"));
                locations.add(copy);
            }
            info.add("geoLocations", locations);
        }
        JsonObject staff = num(user, "role_id") == 2 ? server.find("staff", "uuid", str(user, "user_id")) : null;
        if (staff != null) {
            info.addProperty("staff_name", str(staff, "name"));
            info.addProperty("staff_code", str(staff, "staff_code"));
            info.addProperty("staffrollnumber", str(staff, "staffrollnumber"));
            info.addProperty("is_face_enrolled", str(staff, "is_enrolled"));
            info.addProperty("image", str(staff, "face_image_object"));
            info.addProperty("datfile", str(staff, "face_dat_object"));
            info.addProperty("staff_enrolled_date", str(staff, "enrolled_date"));
        }
        return info;
    }

    private JsonArray menus(String roleId) {
        JsonArray menus = new JsonArray();
        JsonObject byRole = server.data().getAsJsonObject("menus");
        JsonArray rows = byRole.has(roleId) ? byRole.getAsJsonArray(roleId) : new JsonArray();
        int id = 1;
        for (JsonElement row : rows) {
            JsonArray item = row.getAsJsonArray();
            menus.add(obj("user_type_activities_id", id++, "menu_name", item.get(0).getAsString(),
                    "dashboard_item", item.get(1).getAsString(), "sidemenu_item", item.get(2).getAsString(), "widget_item", item.get(3).getAsString()));
        }
        return menus;
    }

    // ------------------------------------------------------------------ first-login OTP and PIN

    private ServerStandIn.Reply generateOtp(ServerStandIn.Request r) {
        String mobile = str(r.json(), "mobile_number").trim();
        JsonObject user = mobile.isEmpty() ? null : server.find("users", "mobileNumber", mobile);
        if (user == null) {
            return json(obj("status", 0, "message", "This mobile number is not registered"));
        }
        String code = ServerStandIn.randomDigits(6);
        long auditId = ++lastAuditId;
        otps.put(auditId, obj("sno", user.get("sno"), "otp", code, "expires", System.currentTimeMillis() + OTP_LIFETIME_MS, "tries", 0));
        ServerStandIn.log("OTP for mobile " + mobile + " (audit " + auditId + "): " + code);
        // The screen learns the OTP's length from "OTP"; the code itself only goes to the log.
        return json(obj("status", 1, "message", "OTP sent to your mobile number", "data", obj("sno", user.get("sno"),
                "OTP", "*".repeat(code.length()), "audit_id", auditId, "role_id", str(user, "role_id"), "district_id", str(user, "district_id"))));
    }

    private ServerStandIn.Reply verifyOtp(ServerStandIn.Request r) {
        JsonObject body = r.json();
        if (body.has("trans_id")) {
            // the Aadhaar OTP of the enrolment screens, sent with the login's token
            String header = r.headers.getOrDefault("authorization", "");
            JsonObject user = header.startsWith("Bearer ") ? server.userOfToken(header.substring(7).trim()) : null;
            return user == null ? json(401, status("fail", "Unauthorized: sign in again")) : json(server.staff.verifyAadhaarOtp(body));
        }
        JsonObject otp = otps.get(num(body, "audit_id"));
        if (otp == null || !str(otp, "sno").equals(str(body, "sno")) || num(otp, "expires") < System.currentTimeMillis()
                || num(otp, "tries") >= OTP_TRIES || otp.has("verified")) {
            return json(obj("status", 0, "message", "The OTP has expired, generate a new one"));
        }
        if (!str(otp, "otp").equals(str(body, "OTP").trim())) {
            otp.addProperty("tries", num(otp, "tries") + 1);
            return json(obj("status", 0, "message", "Invalid OTP"));
        }
        otp.addProperty("verified", true);
        return json(obj("status", 1, "message", "OTP verified, set your PIN", "token", server.issueToken(server.find("users", "sno", str(otp, "sno")))));
    }

    private ServerStandIn.Reply setPin(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject otp = otps.get(num(body, "audit_id"));
        if (otp == null || !otp.has("verified") || !str(otp, "sno").equals(str(r.user, "sno"))) {
            return json(obj("status", "fail", "message", "Verify the OTP first"));
        }
        String pin = ServerStandIn.decrypt(str(body, "new_pin"));
        if (pin == null || pin.isEmpty()) {
            return json(obj("status", "fail", "message", "The PIN could not be read"));
        }
        r.user.addProperty("password", pin);
        r.user.addProperty("is_password_updated", 1);
        otps.remove(num(body, "audit_id"));
        return json(obj("status", "success", "message", "PIN set, sign in with your user ID and the new PIN"));
    }

    // ------------------------------------------------------------------ passwords

    private ServerStandIn.Reply updatePassword(ServerStandIn.Request r) {
        JsonObject body = r.json();
        String oldPin = ServerStandIn.decrypt(str(body, "old_pin"));
        String newPin = ServerStandIn.decrypt(str(body, "new_pin"));
        if (!str(body, "sno").equals(str(r.user, "sno")) || oldPin == null || !oldPin.equals(str(r.user, "password"))) {
            return json(obj("status", "fail", "message", "The current password is wrong"));
        }
        if (newPin == null || newPin.isEmpty()) {
            return json(obj("status", "fail", "message", "The new password could not be read"));
        }
        r.user.addProperty("password", newPin);
        r.user.addProperty("is_password_updated", 1);
        return json(obj("status", "success", "message", "Password updated, sign in with the new password"));
    }

    /** The settings screen's change: the user by sno, the current and new PINs encrypted or as typed. */
    private ServerStandIn.Reply changePassword(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject user = server.find("users", "sno", str(body, "sno"));
        String pin = encryptedOrTyped(body, "new_pin");
        if (user == null || pin.isEmpty()) {
            return json(obj("status", "fail", "msg", "Unknown user", "message", "Unknown user"));
        }
        if (!str(user, "password").equals(encryptedOrTyped(body, "old_pin"))) {
            return json(obj("status", "fail", "msg", "The current PIN is wrong", "message", "The current PIN is wrong"));
        }
        user.addProperty("password", pin);
        user.addProperty("is_password_updated", 1);
        return json(obj("status", "success", "msg", "Password changed, sign in again", "message", "Password changed, sign in again"));
    }

    /** The field decrypted, or as typed when it isn't encrypted. */
    private static String encryptedOrTyped(JsonObject body, String name) {
        String decrypted = ServerStandIn.decrypt(str(body, name));
        return decrypted != null ? decrypted : str(body, name);
    }

    // ------------------------------------------------------------------ geofence

    private ServerStandIn.Reply geofence(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject school = school(str(body, "organization_id"));
        JsonArray boundaries = body.has("geo_boundaries") ? body.getAsJsonArray("geo_boundaries") : new JsonArray();
        if (school == null || !schoolsOf(r.user).contains(school)) {
            return json(obj("status", 0, "message", "This school is not yours"));
        }
        if (boundaries.size() == 0) {
            return json(obj("status", 0, "message", "Add the school's boundary points first"));
        }
        for (JsonElement location : school.getAsJsonArray("geo_locations")) {
            location.getAsJsonObject().add("boundaries", boundaries.deepCopy());
        }
        return json(obj("status", 1, "message", "Geo coordinates saved"));
    }

    // ------------------------------------------------------------------ web pages

    static ServerStandIn.Reply page(String title, String body) {
        return html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private ServerStandIn.Reply timetablePage(ServerStandIn.Request r) {
        StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>Class</th><th>Subject</th><th>Teacher</th></tr>");
        for (JsonObject mapping : server.students.classMappings(r.query("organization_id"))) {
            rows.append("<tr><td>").append(escape(str(mapping, "class_section"))).append("</td><td>")
                    .append(escape(str(mapping, "subject_name"))).append("</td><td>").append(escape(str(mapping, "teacher"))).append("</td></tr>");
        }
        return page("Time table", rows.append("</table>").toString());
    }

    /** Today's attendance of the user's schools, from the stored staff and student attendance. */
    private ServerStandIn.Reply reportPage(ServerStandIn.Request r) {
        String day = r.query("date").isEmpty() ? ServerStandIn.today() : r.query("date");
        StringBuilder rows = new StringBuilder("<p>Date: " + escape(day) + "</p><table border=\"1\"><tr><th>School</th><th>Staff present</th>"
                + "<th>Staff</th><th>Students present</th><th>Students</th></tr>");
        for (JsonObject school : schoolsOf(r.user)) {
            String org = str(school, "organization_id");
            List<JsonObject> staff = server.where("staff", "organization_id", org);
            List<JsonObject> students = server.students.studentsOfSchool(org);
            long staffPresent = staff.stream().filter(s -> server.staff.presentOn(str(s, "uuid"), day)).count();
            long studentsPresent = students.stream().filter(s -> server.students.presentOn(str(s, "uuid"), day)).count();
            rows.append("<tr><td>").append(escape(str(school, "organization_name"))).append("</td><td>").append(staffPresent)
                    .append("</td><td>").append(staff.size()).append("</td><td>").append(studentsPresent).append("</td><td>")
                    .append(students.size()).append("</td></tr>");
        }
        return page("Detailed report", rows.append("</table>").toString());
    }

    private ServerStandIn.Reply notificationsPage(ServerStandIn.Request r) {
        boolean students = "students".equals(r.pathParams.get("kind"));
        String day = ServerStandIn.today();
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject school : schoolsOf(r.user)) {
            String org = str(school, "organization_id");
            List<JsonObject> people = students ? server.students.studentsOfSchool(org) : server.where("staff", "organization_id", org);
            for (JsonObject person : people) {
                boolean present = students ? server.students.presentOn(str(person, "uuid"), day) : server.staff.presentOn(str(person, "uuid"), day);
                if (!present) {
                    list.append("<li>").append(escape(str(person, "name"))).append("</li>");
                }
            }
        }
        return page(students ? "Students absent today" : "Staff absent today", list.append("</ul>").toString());
    }
}
