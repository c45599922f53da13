// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This class opens the one database and runs
// transactions on it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/** Holds the app's database. Tables are created on first use by the Model classes. */
public final class ActiveAndroid {

	private static final String DATABASE_NAME = "hubble.db";

	private static SQLiteOpenHelper sHelper;

	/** Tables known to exist in the current database. */
	private static final Set<String> sCreatedTables = new HashSet<>();

	private ActiveAndroid() {
	}

	/**
	 * Opens the database for the given context's application. Calling it again (a new
	 * Application, as in each Robolectric test) closes the old database and opens the new one.
	 */
	public static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
		}
		sCreatedTables.clear();
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are created on demand, see TableInfo.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static void beginTransaction() {
		database().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database().setTransactionSuccessful();
	}

	public static void endTransaction() {
		database().endTransaction();
	}

	/** The open database, with the given table created if it was not yet. */
	static synchronized SQLiteDatabase database(TableInfo<?> table) {
		SQLiteDatabase db = database();
		if (!sCreatedTables.contains(table.getName())) {
			db.execSQL(table.getCreateSql());
			// A table made inside a transaction goes if the transaction rolls back, so it is
			// only remembered when made outside one.
			if (!db.inTransaction()) {
				sCreatedTables.add(table.getName());
			}
		}
		return db;
	}

	private static synchronized SQLiteDatabase database() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
		}
		return sHelper.getWritableDatabase();
	}
}
