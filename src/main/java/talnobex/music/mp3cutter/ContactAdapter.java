/*
 * Shows ContactItem objects in the platform's one-line list row, with each row displaying only the
 * contact's name.
 */
package talnobex.music.mp3cutter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import contacts.data.model.ContactItem;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactItem> {
    public ContactAdapter(Context context, ArrayList<ContactItem> contacts) {
        super(context, android.R.layout.simple_list_item_1, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and fills it with the item's toString(). Its
        // text is then replaced by the name. The cast only works because simple_list_item_1 is a
        // bare TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
