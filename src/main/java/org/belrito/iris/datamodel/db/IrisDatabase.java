/*
 * Wraps one SQLite file through SQLiteOpenHelper and maps five tables to beans. Contacts, messages
 * and groups are written as a full Gson JSON copy plus the columns that queries filter on, and are
 * read back by parsing that JSON; call-log rows and vCards are kept as plain columns. Every save
 * replaces its row by primary key, except call-log rows, which always append. Every query closes
 * its cursor through try-with-resources.
 */
package org.belrito.iris.datamodel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrito.android.umslibrary.model.VCardBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The app's SQLite database: contacts, messages, call-log rows and vCards. Contacts and messages
 * are kept whole as JSON next to the columns they are looked up by.
 */
public class IrisDatabase extends SQLiteOpenHelper implements ContactDao {

    private static final String NAME = "iris.db";
    /**
     * onCreate runs only for a new file; raising this number makes SQLiteOpenHelper call onUpgrade
     * on existing files instead.
     */
    private static final int VERSION = 1;

    /**
     * One Gson instance is reused for every row; Gson is thread-safe.
     */
    private final Gson gson = new Gson();

    public IrisDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The json column holds the whole contact; contact_id and address exist only so lookups
        // can filter without parsing.
        db.execSQL("CREATE TABLE contacts (contact_id TEXT PRIMARY KEY, address TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE messages (msg_id TEXT PRIMARY KEY, window_id TEXT, type TEXT, contact_id TEXT,"
                + " created_ts INTEGER, json TEXT NOT NULL)");
        // AUTOINCREMENT gives every inserted row a larger _id, which the call-log queries use as
        // their newest-first order.
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, username TEXT,"
                + " display_name TEXT)");
        db.execSQL("CREATE TABLE vcards (vcard_key TEXT PRIMARY KEY, conf_call TEXT)");
        db.execSQL("CREATE TABLE groups (name TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void saveContact(ContactBean contact) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contact.getContactId());
        values.put("address", contact.getAddress());
        values.put("json", gson.toJson(contact));
        // Replacing on conflict makes this an upsert: saving a contact with an existing contact_id
        // overwrites that row.
        getWritableDatabase().insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public ContactBean findContactById(String id) {
        try (Cursor c = getReadableDatabase().query("contacts", new String[]{"json"},
                "contact_id = ? OR address = ?", new String[]{id, id}, null, null, null, "1")) {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), ContactBean.class) : null;
        }
    }

    public ContactBean findContact(String id) {
        return findContactById(id);
    }

    /** Every stored contact, in no particular order. */
    public ArrayList<ContactBean> getContacts() {
        ArrayList<ContactBean> contacts = new ArrayList<>();
        // There is no ORDER BY, so callers must sort if order matters.
        try (Cursor c = getReadableDatabase().query("contacts", new String[]{"json"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                contacts.add(gson.fromJson(c.getString(0), ContactBean.class));
            }
        }
        return contacts;
    }

    public void saveGroup(GroupBean group) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("json", gson.toJson(group));
        getWritableDatabase().insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every stored contact group, by name. */
    public ArrayList<GroupBean> getGroups() {
        ArrayList<GroupBean> groups = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("groups", new String[]{"json"}, null, null, null, null, "name")) {
            while (c.moveToNext()) {
                groups.add(gson.fromJson(c.getString(0), GroupBean.class));
            }
        }
        return groups;
    }

    public void saveMessage(MessageBean message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMsgId());
        values.put("window_id", message.getWindowId());
        // These columns duplicate bean fields only for filtering and sorting; reads use the json
        // copy.
        values.put("type", message.getType());
        values.put("contact_id", message.getContactId());
        values.put("created_ts", message.getCreatedTs());
        values.put("json", gson.toJson(message));
        getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMessages(String windowId) {
        // Removes every message of that conversation window, whatever its type.
        getWritableDatabase().delete("messages", "window_id = ?", new String[]{windowId});
    }

    public MessageBean getMessageById(String msgId) {
        // Reuses the shared query with limit 1, so the result is null when the id is absent.
        ArrayList<MessageBean> found = queryMessages("msg_id = ?", new String[]{msgId}, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The newest messages (at most limit) of one conversation; an empty chatMode matches any type. */
    public ArrayList<MessageBean> getMessagesForThread(String threadId, int limit, String chatMode) {
        if (chatMode == null || chatMode.isEmpty()) {
            return queryMessages("window_id = ?", new String[]{threadId}, limit);
        }
        // The window id must match exactly; only the type comparison ignores case.
        return queryMessages("window_id = ? AND type = ? COLLATE NOCASE", new String[]{threadId, chatMode}, limit);
    }

    /**
     * The newest messages (at most limit) of a room: its window id equals roomId (ignoring case) or
     * starts with it, or it is a group chat of the room owner uri.
     */
    public ArrayList<MessageBean> findMessages(String roomId, String uri, int limit) {
        // The prefix test is case-sensitive, unlike the first clause: roomId "room1" matches
        // "room1", "ROOM1", "room1/abc" and also "room12", but not "ROOM1/abc".
        return queryMessages("window_id = ? COLLATE NOCASE OR substr(window_id, 1, length(?)) = ?"
                        + " OR (type = 'groupchat' AND contact_id = ?)",
                new String[]{roomId, roomId, roomId, uri == null ? "" : uri}, limit);
    }

    private ArrayList<MessageBean> queryMessages(String selection, String[] args, int limit) {
        ArrayList<MessageBean> messages = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("messages", new String[]{"json"}, selection, args,
                null, null, "created_ts DESC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                messages.add(gson.fromJson(c.getString(0), MessageBean.class));
            }
        }
        return messages;
    }

    public void saveCallLogEntry(CallLogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("number", entry.getNumber());
        values.put("username", entry.getUsername());
        values.put("display_name", entry.getDisplayName());
        // A plain insert: saving the same number twice keeps two rows.
        getWritableDatabase().insert("call_log", null, values);
    }

    /** Every call-log row, newest first. */
    public ArrayList<CallLogEntry> getCallLog() {
        ArrayList<CallLogEntry> entries = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("call_log", new String[]{"number", "username", "display_name"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                entries.add(new CallLogEntry(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return entries;
    }

    /** The latest call-log row with this number, or null. */
    public CallLogEntry findByNumber(String number) {
        return findCallLogEntry("number = ?", number);
    }

    /** The latest call-log row with this username (ignoring case), or null. */
    public CallLogEntry findByUsername(String username) {
        return findCallLogEntry("username = ? COLLATE NOCASE", username);
    }

    private CallLogEntry findCallLogEntry(String selection, String value) {
        try (Cursor c = getReadableDatabase().query("call_log", new String[]{"number", "username", "display_name"},
                selection, new String[]{value}, null, null, "_id DESC", "1")) {
            return c.moveToFirst() ? new CallLogEntry(c.getString(0), c.getString(1), c.getString(2)) : null;
        }
    }

    public void saveVCard(String key, VCardBean vcard) {
        ContentValues values = new ContentValues();
        values.put("vcard_key", key);
        // Only the conference-call field is stored; any other vCard data is not kept.
        values.put("conf_call", vcard.getConfCall());
        getWritableDatabase().insertWithOnConflict("vcards", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The vCard stored under key (a nickname or login name), or null. */
    public VCardBean getVCard(String key) {
        try (Cursor c = getReadableDatabase().query("vcards", new String[]{"conf_call"}, "vcard_key = ?",
                new String[]{key}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The returned bean carries only conf_call; its other fields stay at the bean's
            // defaults.
            VCardBean vcard = new VCardBean();
            vcard.setConfCall(c.getString(0));
            return vcard;
        }
    }
}
