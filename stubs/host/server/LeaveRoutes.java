/*
 * Server stand-in routes of leaves and class mapping: user types, leave types, the users a school
 * applies leave for, the school's leaves, applying, approving and rejecting, a staff member's
 * balances and applications, a teacher's classes and adding one. Leave documents go to the file
 * store's face bucket as leaves/<leave_id>.jpg.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static server.ServerStandIn.Access.TOKEN;
import static server.ServerStandIn.json;
import static server.ServerStandIn.num;
import static server.ServerStandIn.obj;
import static server.ServerStandIn.str;

public class LeaveRoutes {

    static final String STAFF_TYPE = "1";
    static final String STUDENT_TYPE = "2";

    private final ServerStandIn server;

    LeaveRoutes(ServerStandIn server) {
        this.server = server;
        server.route("GET", "api/leaves/user-types", TOKEN, r -> json(server.table("user_types")));
        server.route("GET", "api/leaves/types", TOKEN, r -> {
            JsonArray types = new JsonArray();
            server.table("leave_types").forEach(t -> types.add(ServerStandIn.pick(t.getAsJsonObject(), "id", "name")));
            return json(types);
        });
        server.route("GET", "api/leaves/users", TOKEN, this::users);
        server.route("GET", "api/leaves", TOKEN, this::leaves);
        server.route("POST", "api/leaves", TOKEN, this::apply);
        server.route("POST", "api/leaves/status", TOKEN, this::decide);
        server.route("GET", "api/staff/leaves", TOKEN, this::staffLeaves);
        server.route("GET", "api/staff/subjects", TOKEN, this::subjects);
        server.route("POST", "api/staff/classes", TOKEN, this::addClass);
    }

    // ------------------------------------------------------------------ people

    /** Staff of the user's school (type 1) or students of a class of it (type 2), as {id, name}. */
    private ServerStandIn.Reply users(ServerStandIn.Request r) {
        String org = str(r.user, "organization_id");
        JsonArray users = new JsonArray();
        if (STUDENT_TYPE.equals(r.query("user_type_id"))) {
            if (server.students.section(r.query("class_id"), org) != null) {
                server.where("students", "school_class_id", r.query("class_id")).forEach(s -> users.add(obj("id", str(s, "uuid"), "name", str(s, "name"))));
            }
        } else {
            server.where("staff", "organization_id", org).forEach(s -> users.add(obj("id", str(s, "uuid"), "name", str(s, "name"))));
        }
        return json(users);
    }

    /** {name, code, organization_id} of a leave's person. */
    private JsonObject person(String type, String id) {
        if (STUDENT_TYPE.equals(type)) {
            JsonObject student = server.find("students", "uuid", id);
            JsonObject section = student == null ? null : server.find("sections", "school_class_id", str(student, "school_class_id"));
            return student == null ? null : obj("name", str(student, "name"), "code", str(student, "roll_number"), "organization_id", str(section, "organization_id"));
        }
        JsonObject staff = server.find("staff", "uuid", id);
        if (staff != null) {
            return obj("name", str(staff, "name"), "code", str(staff, "staff_code"), "organization_id", str(staff, "organization_id"));
        }
        JsonObject user = server.find("users", "user_id", id);
        return user == null ? null : obj("name", str(user, "name"), "code", str(user, "username"), "organization_id", str(user, "organization_id"));
    }

    // ------------------------------------------------------------------ leaves

    static long days(JsonObject leave) {
        return ChronoUnit.DAYS.between(LocalDate.parse(str(leave, "from_date")), LocalDate.parse(str(leave, "to_date"))) + 1;
    }

    private JsonObject item(JsonObject leave) {
        JsonObject type = server.find("leave_types", "id", str(leave, "leave_type_id"));
        JsonObject person = person(str(leave, "user_type_id"), str(leave, "user_id"));
        return obj("leave_id", num(leave, "leave_id"), "leave_type", str(type, "name"), "from_date", str(leave, "from_date"),
                "to_date", str(leave, "to_date"), "name", str(person, "name"), "status", str(leave, "status"), "code", str(person, "code"),
                "no_of_days", days(leave), "applied_date", str(leave, "applied_date"),
                "document", str(leave, "document").isEmpty() ? "" : server.fileUrl(server.staff.facesBucket(), str(leave, "document")));
    }

    private ServerStandIn.Reply leaves(ServerStandIn.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject leave : server.where("leaves", "organization_id", str(r.user, "organization_id"))) {
            if (r.query("user_type_id").isEmpty() || r.query("user_type_id").equals(str(leave, "user_type_id"))) {
                list.add(item(leave));
            }
        }
        return json(list);
    }

    private ServerStandIn.Reply apply(ServerStandIn.Request r) {
        JsonObject body = r.json();
        String type = str(body, "user_type_id").isEmpty() ? STAFF_TYPE : str(body, "user_type_id");
        JsonObject person = person(type, str(body, "user_id"));
        String from = ServerStandIn.dayOf(str(body, "from_date"));
        String to = ServerStandIn.dayOf(str(body, "to_date"));
        if (person == null || !str(person, "organization_id").equals(str(r.user, "organization_id"))) {
            return json(obj("status", "fail", "message", "No such person in your school"));
        }
        if (server.find("leave_types", "id", str(body, "leave_type_id")) == null) {
            return json(obj("status", "fail", "message", "Choose a leave type"));
        }
        if (from.isEmpty() || to.isEmpty() || to.compareTo(from) < 0) {
            return json(obj("status", "fail", "message", "The leave dates are not valid"));
        }
        for (JsonObject other : server.where("leaves", "user_id", str(body, "user_id"))) {
            if (!"rejected".equals(str(other, "status")) && str(other, "user_type_id").equals(type)
                    && from.compareTo(str(other, "to_date")) <= 0 && to.compareTo(str(other, "from_date")) >= 0) {
                return json(obj("status", "fail", "message", "A leave is already applied for these days"));
            }
        }
        long id = server.nextId("leaves", "leave_id");
        JsonObject leave = obj("leave_id", id, "user_type_id", type, "user_id", str(body, "user_id"), "organization_id", str(person, "organization_id"),
                "leave_type_id", str(body, "leave_type_id"), "from_date", from, "to_date", to, "reason", str(body, "reason"),
                "status", "pending", "applied_date", ServerStandIn.today(), "document", "", "applied_by", str(r.user, "sno"));
        byte[] document = ServerStandIn.fromBase64(str(body, "leave_document"));
        if (document != null) {
            server.putFile(server.staff.facesBucket(), "leaves/" + id + ".jpg", document);
            leave.addProperty("document", "leaves/" + id + ".jpg");
        }
        server.table("leaves").add(leave);
        return json(obj("status", "Success", "message", "Leave applied for " + days(leave) + " day(s)"));
    }

    private ServerStandIn.Reply decide(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject leave = server.find("leaves", "leave_id", str(body, "leave_id"));
        String decision = str(body, "status").toLowerCase();
        if (num(r.user, "role_id") == 2 || leave == null || !str(leave, "organization_id").equals(str(r.user, "organization_id"))) {
            return json(obj("status", "fail", "message", "You cannot decide this leave"));
        }
        if (!"pending".equals(str(leave, "status")) || !(decision.equals("approved") || decision.equals("rejected"))) {
            return json(obj("status", "fail", "message", "This leave is already " + str(leave, "status")));
        }
        leave.addProperty("status", decision);
        leave.addProperty("decision_reason", str(body, "reason"));
        return json(obj("status", "success", "message", "Leave " + decision));
    }

    /** Whether an approved leave of the person covers the day (yyyy-MM-dd). */
    boolean onLeave(String userId, String day) {
        for (JsonObject leave : server.where("leaves", "user_id", userId)) {
            if ("approved".equals(str(leave, "status")) && day.compareTo(str(leave, "from_date")) >= 0 && day.compareTo(str(leave, "to_date")) <= 0) {
                return true;
            }
        }
        return false;
    }

    private ServerStandIn.Reply staffLeaves(ServerStandIn.Request r) {
        String userId = str(r.user, "user_id");
        String year = ServerStandIn.today().substring(0, 4);
        JsonArray balances = new JsonArray();
        JsonArray applied = new JsonArray();
        List<JsonObject> mine = server.where("leaves", "user_id", userId);
        for (JsonElement element : server.table("leave_types")) {
            JsonObject type = element.getAsJsonObject();
            long used = mine.stream().filter(l -> "approved".equals(str(l, "status")) && str(l, "leave_type_id").equals(str(type, "id"))
                    && str(l, "from_date").startsWith(year)).mapToLong(LeaveRoutes::days).sum();
            balances.add(obj("leave_type", str(type, "name"), "total", num(type, "total") - used));
        }
        for (JsonObject leave : mine) {
            JsonObject item = item(leave);
            applied.add(ServerStandIn.pick(item, "leave_type", "applied_date", "from_date", "to_date", "status", "no_of_days"));
        }
        return json(obj("leave_balances", balances, "applied_leaves", applied));
    }

    /** Leaves of the schools as an HTML table (the web leaves page). */
    String leavesTable(List<JsonObject> schools) {
        StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>Name</th><th>Leave</th><th>From</th><th>To</th><th>Status</th></tr>");
        for (JsonObject school : schools) {
            for (JsonObject leave : server.where("leaves", "organization_id", str(school, "organization_id"))) {
                JsonObject item = item(leave);
                rows.append("<tr><td>").append(AccountRoutes.escape(str(item, "name"))).append("</td><td>").append(AccountRoutes.escape(str(item, "leave_type")))
                        .append("</td><td>").append(str(item, "from_date")).append("</td><td>").append(str(item, "to_date"))
                        .append("</td><td>").append(str(item, "status")).append("</td></tr>");
            }
        }
        return rows.append("</table>").toString();
    }

    // ------------------------------------------------------------------ a teacher's classes

    private ServerStandIn.Reply subjects(ServerStandIn.Request r) {
        JsonArray subjects = new JsonArray();
        String today = ServerStandIn.today();
        for (JsonObject mapping : server.where("staff_classes", "user_id", r.query("user_id"))) {
            JsonObject section = server.students.section(str(mapping, "school_class_id"), str(r.user, "organization_id"));
            if (section == null) {
                continue;
            }
            List<JsonObject> students = server.where("students", "school_class_id", str(section, "school_class_id"));
            long present = students.stream().filter(s -> server.students.presentOn(str(s, "uuid"), today)).count();
            String percentage = (students.isEmpty() ? 0 : present * 100 / students.size()) + "%";
            JsonArray sections = new JsonArray();
            sections.add(obj("class_name", str(section, "class_name"), "section_name", str(section, "class_section"), "percentage", percentage));
            subjects.add(obj("subject_name", str(mapping, "subject_name"), "section_name", str(section, "class_section"),
                    "percentage", percentage, "sections", sections));
        }
        return json(subjects);
    }

    private ServerStandIn.Reply addClass(ServerStandIn.Request r) {
        JsonObject body = r.json();
        JsonObject section = server.students.section(str(body, "school_class_section_id"), str(r.user, "organization_id"));
        if (section == null) {
            return json(obj("status", "fail", "message", "Choose a class of your school"));
        }
        if (server.students.mapped(str(body, "user_id"), str(section, "school_class_id"))) {
            return json(obj("status", "fail", "message", "This class is already yours"));
        }
        server.table("staff_classes").add(obj("user_id", str(body, "user_id"), "school_class_id", str(section, "school_class_id"),
                "subject_name", str(body, "subject_id")));
        return json(obj("status", "Success", "message", "Class " + str(section, "class_section") + " added"));
    }
}
