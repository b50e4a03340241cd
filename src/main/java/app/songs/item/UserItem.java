/*
 * Holds the four text fields of a user exactly as given, with getters only, so an instance never
 * changes after construction; ProfileTask builds one from a successful profile reply.
 */
package app.songs.item;

import java.io.Serializable;

/**
 * The logged-in user.
 */
public class UserItem implements Serializable {

    private String id, name, email, phone;

    public UserItem(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
