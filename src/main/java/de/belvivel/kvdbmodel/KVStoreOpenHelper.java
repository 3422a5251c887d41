/*
 * Creates and upgrades the two-table SQLite schema used by KVStore. STORE holds one typed text
 * value per key, with the key as primary key. STORECOLLECTION allows many rows per key, ordered by
 * idx and carrying a mapid column. An upgrade drops both tables and recreates them.
 */
package de.belvivel.kvdbmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.belvivel.log.Ln;

public class KVStoreOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes onUpgrade run on the next open, which discards every stored value.
	 */
	private static final int VERSION = 37;
	private static final String NAME = "appkvstore.db";
	static final String STORE = "appkvstore";
	static final String STORECOLLECTION = "appkvstorecollection";

	static final String _KEY = "_id";
	static final String _TYPE = "tt";
	static final String _VALUE = "vv";
	static final String _MAPID = "mapid";
	static final String _IDX = "idx";

	public KVStoreOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Ln.d("db open %b", database.isOpen());
		Ln.d("db integrity %b", database.isDatabaseIntegrityOk());
		database.execSQL("create table " + STORE + "(" + _KEY + " text PRIMARY KEY, " + _TYPE + " text," + _VALUE
				+ " text );");
		// No primary key or unique constraint here, so one key can own many rows and replace never
		// overwrites.
		database.execSQL("create table " + STORECOLLECTION + "(" + _KEY + " text, " + _TYPE + " text,"+_IDX+" integer, "+_MAPID+" text, " + _VALUE
				+ " text );");
		database.execSQL("CREATE INDEX " + STORE + "_idx on " + STORE + " (" + _KEY + ", " + _TYPE + ");");
		database.execSQL("CREATE INDEX " + STORE + "_idx2 on " + STORE + " (" + _KEY + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Ln.w("Upgrading database from version %d to %d, " + "which will destroy all old data", oldVersion, newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + STORE);
		db.execSQL("DROP TABLE IF EXISTS " + STORECOLLECTION);
		onCreate(db);
	}
}
