/*
 * Reads contact ids and display names from the device's contacts provider, keeping only names that
 * contain the current filter text and returning them sorted by name. Call setFilter before
 * getContacts, because each getContacts call runs a fresh query with whatever filter is set at
 * that moment.
 */
package contacts.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import contacts.data.model.ContactItem;

import java.util.ArrayList;

public class ContactManager {
    private final Context context;
    private String filter = "";

    public ContactManager(Context context) {
        this.context = context;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ArrayList<ContactItem> getContacts() {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // The filter is bound as a query argument between two % signs, so "o" becomes %o% and
        // matches Bob and Carol but not Alice. A % or _ typed into the filter still acts as a LIKE
        // wildcard.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + filter + "%"},
                ContactsContract.Contacts.DISPLAY_NAME)) {
            while (cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is DISPLAY_NAME, following the order of the
                // projection array above.
                contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        return contacts;
    }
}
