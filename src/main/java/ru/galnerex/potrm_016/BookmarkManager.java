/*
 * Stores reading bookmarks in a SQLite table and reads them back as Document objects. One writable
 * database per instance is shared by saveBookmark, getBookmarks and remove. The table is created
 * on first open, and schema version 1 has no upgrade steps.
 */
package ru.galnerex.potrm_016;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkManager extends SQLiteOpenHelper {

    /**
     * This works as a field initializer because it runs after the super constructor has supplied
     * the context. The first call creates the table through onCreate.
     */
    private SQLiteDatabase db = getWritableDatabase();

    public BookmarkManager(Context context) {
        super(context, "bookmarkdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bookmarks ("
                + "id integer primary key autoincrement,"
                + "file_name text,"
                + "index_of integer,"
                + "bookmark_name text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public void saveBookmark(Document document) {
        String InsertQuery = "INSERT INTO bookmarks (file_name, index_of, bookmark_name) VALUES (?, ?, ?);";
        // index_of is passed as text; the integer column's affinity stores it as a number.
        db.execSQL(InsertQuery, new Object[]{String.valueOf(document.fileName), String.valueOf(document.indexOf), String.valueOf(document.bookmarkName)});
    }


    public Document[] getBookmarks() {
        Cursor cursor = db.query("bookmarks", null, null, null, null, null, null);
        // The array is sized to the row count, so an empty table yields an empty array and the
        // loop never reads the cursor.
        Document[] documents = new Document[cursor.getCount()];
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            documents[i] = new Document();
            documents[i].fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            documents[i].indexOf = cursor.getInt(cursor.getColumnIndex("index_of"));
            documents[i].bookmarkName = cursor.getString(cursor.getColumnIndex("bookmark_name"));
            documents[i].id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.moveToNext();
        }
        cursor.close();
        return documents;
    }

    public void remove(int id) {
        db.delete("bookmarks", "id = " + id, null);
    }
}
