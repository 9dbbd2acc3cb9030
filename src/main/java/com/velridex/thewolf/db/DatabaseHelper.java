/*
 * Opens the app's SQLite database file and builds its one table, puzzle, whose columns match the
 * fields of Puzzle.
 */
package com.velridex.thewolf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 谜题库
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "thewolf.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not yet exist, so the table is
	 * built once per install and its rows are filled elsewhere.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table puzzle(_id integer primary key autoincrement,"
				+ "question text,answer text,img_remind text,remind1 text,"
				+ "remind2 text,score integer,state integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
