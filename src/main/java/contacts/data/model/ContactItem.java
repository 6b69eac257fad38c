/*
 * Immutable pair of a contact's id and display name, built by ContactManager from one row of the
 * contacts provider.
 */
package contacts.data.model;

public class ContactItem {
    private final String id;
    private final String name;

    public ContactItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
