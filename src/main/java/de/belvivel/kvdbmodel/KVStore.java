/*
 * Process-wide, reference-counted holder of the one SQLite database behind every model. retain
 * opens it on the first call, and release closes it when the count returns to 0. setContext must
 * run before the first retain, which builds the helper from that context. get returns null
 * whenever no retain is outstanding.
 */
package de.belvivel.kvdbmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public final class KVStore {
	private static final AtomicInteger CONNECTIONS = new AtomicInteger(0);
	private static KVStoreOpenHelper dbHelper;
	private static SQLiteDatabase db;
	private static Context context;
	
	public static void setContext( Context context )
	{
		KVStore.context = context;
	}

	/**
	 * retain sqlite database
	 * 
	 * @return true if the database was newly opened
	 */
	public static boolean retain() {
		synchronized (CONNECTIONS) {
			boolean newdb = false;
			if (db == null) {
				dbHelper = new KVStoreOpenHelper(context.getApplicationContext());
				db = dbHelper.getWritableDatabase();
				newdb = true;
			}
			CONNECTIONS.incrementAndGet();
			return newdb;
		}
	}

	/**
	 * release sqlite database
	 */
	public static void release() {
		synchronized (CONNECTIONS) {
			int val = CONNECTIONS.decrementAndGet();
			if (val == 0) {
				db.close();
				dbHelper.close();
				dbHelper = null;
				db = null;
			}
		}
	}
	
	public static SQLiteDatabase get()
	{
		return db;
	}
}
