package users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user type from getUserTypes() (staff, students ...): the id sent as user_type_id and the
 * name shown in the user-type spinner.
 */
public class UserTypeItem {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
