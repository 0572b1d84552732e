/*
 * Fills a two-level expandable list. Each group row is a contact showing its display name, and
 * each child row is one of that contact's email addresses with a check box. Child cursors come
 * from the EmailsDB object, looked up by contact id. The selection lives in two collections
 * supplied by the caller, a set of chosen addresses and an address-to-true map, and the adapter
 * updates both together. Static select-all and deselect-all flags on TellMyFriendsActivity
 * override the stored selection when rows are fetched or drawn, and any click on a row clears both
 * flags so later redraws fall back to the map.
 */
package com.talrenex.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.ui.referfriend.TellMyFriendsActivity;

import java.util.Map;
import java.util.Set;

/**
 * Adapter to populate email-addresses in <code>ExpandableListView</code> in "refer a
 * friend" screen.
 * 
 * @see {@link com.talrenex.ui.referfriend.TellMyFriendsActivity}
 */
public class EmailContactsAdapter extends SimpleCursorTreeAdapter {

    Context context;
    EmailsDB emailDB;
    /**
     * Shared with the caller, so every addition and removal made here is what the caller sees as
     * the chosen addresses.
     */
    Set<String> emailSet;
    /**
     * Only ever receives true as a value, so an address counts as checked when it is present;
     * entries are removed or cleared alongside emailSet.
     */
    Map<String, Boolean> check;

    /**
     * Function initializes variables required.
     * @param context Activity Context
     * @param emailDB EmailDB database access object
     * @param emailSet Set of selected emails
     * @param check Map containing all checked emails
     */
    public EmailContactsAdapter(Context context, EmailsDB emailDB, Set<String> emailSet, Map<String, Boolean> check, Cursor cursor, int groupLayout, int childLayout) {
        // Group rows bind the contact's DISPLAY_NAME into R.id.emailids, and child rows bind the
        // Email.DATA column into R.id.email; the check box is handled separately in getChildView.
        super(context,
                cursor,
                groupLayout,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                new int[] { R.id.emailids },
                childLayout,
                new String[] { ContactsContract.CommonDataKinds.Email.DATA },
                new int[] { R.id.email });
        this.context = context;
        this.emailDB = emailDB;
        this.emailSet = emailSet;
        this.check = check;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        // A null child cursor skips both the default column binding and the ContactsWrapper
        // binding.
        if (cursor != null) {
            super.bindChildView(view, context, cursor, isLastChild);

            ContactsWrapper.getInstance().bindAutoCompleteChildView(view, context, cursor, isLastChild);

        }
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        super.bindGroupView(view, context, cursor, isExpanded);

        // The default binding fills R.id.emailids first, then the ContactsWrapper singleton
        // applies its own group binding to the same view.
        ContactsWrapper.getInstance().bindAutoCompleteGroupView(view, context, cursor, isExpanded);

    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        Cursor result = null;
        try {
            // The group row's _ID is the key passed to getEmails; a missing column, a null cursor
            // or any other exception is caught below and null is returned instead.
            String emailId = groupCursor.getString(groupCursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Log.i("EmailContactsAdapter", "Group cusor Id: " + emailId);
            result = emailDB.getEmails(emailId);
            // While select-all is on, fetching a contact's children adds every one of its
            // addresses to both collections, so expanding a contact marks all its addresses as
            // chosen.
            if (TellMyFriendsActivity.isAllSelected()) {
                while (result.moveToNext()) {
                    emailSet.add(result.getString(result
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    check.put(
                            result.getString(result
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)),
                            true);
                }
            }
            return result;
         } catch (Exception e) {
            result = null;
         }

        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView,ViewGroup parent) {
        // The super call inflates or reuses the row and binds its text, so the box state must be
        // set on every call because a recycled view keeps the previous row's state.
        View v = super.getChildView(groupPosition, childPosition,
                isLastChild, convertView, parent);
        final CheckBox cBox = (CheckBox) v.findViewById(R.id.check_item);

        final TextView item = (TextView) v.findViewById(R.id.email);

        // getChild returns the group's children cursor positioned on this child, so the address
        // read here belongs to this row.
        Cursor cr = getChild(groupPosition, childPosition);
        final String email = cr.getString(cr
                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

        // Select-all wins if both flags are set; exactly one of the three branches decides the box
        // state.
        if (TellMyFriendsActivity.isAllSelected()) {
            Log.i("TellMyFriendsActivity.isAllSelected()",
                    "" + TellMyFriendsActivity.isAllSelected());
            cBox.setChecked(true);
            Log.i("AllSelected", "getChildView email :" + email);
            Log.i("AllSelected", "if cBox :" + cBox.isChecked());

        } else if (TellMyFriendsActivity.isDeAllSelected()) {
            Log.i("TellMyFriendsActivity.isDeAllSelected()",
                    "" + TellMyFriendsActivity.isDeAllSelected());
            cBox.setChecked(false);
            Log.i("DeAllSelected", "getChildView :" + email);
            Log.i("DeAllSelected", "else if cBox :" + cBox.isChecked());
            // Both collections are emptied each time any child row is drawn while deselect-all is
            // on, not just once.
            emailSet.clear();
            check.clear();
        }
        try {
            if (!TellMyFriendsActivity.isAllSelected()
                    && !TellMyFriendsActivity.isDeAllSelected()) {
                // Addresses absent from the map show unchecked; for example, with check = {a@x:
                // true}, the row for a@x is checked and the row for b@x is not.
                cBox.setChecked(check.containsKey(email) ? check.get(email) : false);
                Log.i("CBox", "" + cBox.isSelected());
            }
        } catch (Exception e) {
        }
        cBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing both flags makes later redraws take the box state from the map, so this
                // manual choice is not overridden.
                TellMyFriendsActivity.setAllSelected(false);
                TellMyFriendsActivity.setDeAllSelected(false);
                Log.i("child view", "cBox status: " + cBox.isChecked());
                // A CheckBox toggles itself before its click listener runs, so isChecked here is
                // the state the user just chose, and the setChecked calls below leave it
                // unchanged.
                if (cBox.isChecked()) {
                    check.put(email, true);
                    cBox.setChecked(true);
                    Log.i("getChildView", "getChildView :" + cBox.isChecked());
                    Log.i("getChildView", "getChildView :" + email);
                    emailSet.add(email);
                } else {
                    check.remove(email);
                    cBox.setChecked(false);
                    Log.i("getChildView", "getChildView :" + cBox.isChecked());
                    Log.i("getChildView", "getChildView :" + email);
                    emailSet.remove(email);
                }
            }
        });

        // Clicking the address text toggles the box by hand: an unchecked box becomes checked and
        // the address is added, otherwise the box is unchecked and the address removed.
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TellMyFriendsActivity.setAllSelected(false);
                TellMyFriendsActivity.setDeAllSelected(false);
                if (!cBox.isChecked()) {
                    check.put(email, true);
                    cBox.setChecked(true);
                    Log.i("OnitemClick", "checkBox :" + cBox.isChecked());
                    Log.i("OnitemClick", "email :" + email);
                    emailSet.add(email);
                } else {
                    check.remove(email);
                    cBox.setChecked(false);
                    Log.i("OnitemClick", "checkBox :" + cBox.isChecked());
                    Log.i("OnitemClick", "email :" + email);
                    emailSet.remove(email);
                }
            }
        });
        return v;
    }
}
