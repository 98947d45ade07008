package com.alsadex.adapters;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base for table adapters: it holds a shared SQLiteDatabase and never closes it.
 */
public class DBAdapter {
	protected SQLiteDatabase db;

	public DBAdapter(SQLiteDatabase ctx) {
		this.db = ctx;
	}

	/**
	 * Oublie la reference a la BDD (sans la fermer)
	 */
	public synchronized void close() {
        // After this, setTransactionSuccessful and endTransaction throw NullPointerException,
        // while beginTransaction does nothing.
        db = null;
	}
	
	/**
	 * Debute une transaction
	 */
	public synchronized void beginTransaction() {
		if (db!=null)
			db.beginTransaction();
	}
	
	/**
	 * Indique que la transaction s'est passee correctement
	 */
	public synchronized void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	/**
	 * finit une transaction
	 */
	public synchronized void endTransaction() {
		db.endTransaction();
	}
	
	/**
	 * Est ce que la connexion a la BDD est fermee
	 */
	public boolean isClose() {
		// A dropped reference counts as closed, as well as a database closed elsewhere.
		if (db == null || !db.isOpen())
			return true;
		return false;
	}
}
