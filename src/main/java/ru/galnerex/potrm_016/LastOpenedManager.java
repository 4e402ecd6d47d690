/*
 * Remembers the single last-opened document and its position in a SQLite table. saveLastOpened
 * replaces whatever row is there. getLastOpened returns the stored row as a Document, or null when
 * nothing was saved.
 */
package ru.galnerex.potrm_016;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LastOpenedManager extends SQLiteOpenHelper {

	private SQLiteDatabase db = getWritableDatabase();
	
	public LastOpenedManager(Context context) {
		super(context, "lastopeneddb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table last_opened ( id integer primary key autoincrement, file_name text, index_of integer );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void saveLastOpened(Document document){
		// Clearing first keeps the table to at most one row.
		db.execSQL("DELETE FROM last_opened;");
		String InsertQuery = "INSERT INTO last_opened (file_name, index_of) VALUES (?, ?);";
		db.execSQL(InsertQuery, new Object[]{String.valueOf(document.fileName), String.valueOf(document.indexOf)});
		
	}
	
	public Document getLastOpened(){
		Cursor cursor = db.query("last_opened", null, null, null, null, null, null);
		// The array always has at least one slot, so documents[0] can be returned even for an
		// empty table, where it stays null.
		Document[] documents = new Document[cursor.getCount() == 0 ? 1 : cursor.getCount()];
		documents[0] = null;
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i ++){
			documents[i] = new Document();
			documents[i].fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			documents[i].indexOf = cursor.getInt(cursor.getColumnIndex("index_of"));
			cursor.moveToNext();
		}
		cursor.close();
		return documents[0];
	}

}
