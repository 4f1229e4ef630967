/*
 * Creates and versions the on-device SQLite store for markers, favorite actions and
 * recommendations. onCreate builds the current schema, and onUpgrade walks the old version forward
 * one step at a time. Any start version that the steps cannot carry to 6 drops the four tables and
 * rebuilds them, losing their rows.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "gouserdata.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade must
	 * then reach the new value or it rebuilds everything.
	 */
	private static final int DATABASE_VERSION = 6;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void deleteUserDataDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	private static void createRecommendationTables(SQLiteDatabase db) {
		// RecommendationsFroms references Recommendations through a foreign key, so it is dropped
		// first and created last. Dropping both first lets the same method serve upgrades where
		// the tables already exist.
		db.execSQL("DROP TABLE IF EXISTS RecommendationsFroms");
		db.execSQL("DROP TABLE IF EXISTS Recommendations");
		db.execSQL("CREATE TABLE Recommendations (object_id INTEGER, type INTEGER, title TEXT, photo_suffix TEXT, score REAL, perfect_match INTEGER, PRIMARY KEY (object_id,type))");
		db.execSQL("CREATE TABLE RecommendationsFroms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				   + "title TEXT NOT NULL, origin TEXT NOT NULL, id INTEGER,type INTEGER,recommended_id INTEGER NOT NULL,recommended_type INTEGER NOT NULL,FOREIGN KEY (recommended_id,recommended_type) REFERENCES Recommendations(object_id,type))");
	}

	private void createFavoriteActionsTable(SQLiteDatabase db) {
		// UNIQUE (object_id,type) allows only one row per object and type.
		db.execSQL("CREATE TABLE FavoriteActions (_id INTEGER PRIMARY KEY AUTOINCREMENT, object_id INTEGER, type INTEGER, timestamp INTEGER,"
				+ " must_sync INTEGER, added INTEGER,UNIQUE (object_id,type))");
	}
	private void migrateFromVersion3(SQLiteDatabase db) {
		createRecommendationTables(db);
	}
	private void migrateFromVersion4(SQLiteDatabase db) {
		createRecommendationTables(db);
	}

	private void dropLegacyTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS Notes");
		db.execSQL("DROP TABLE IF EXISTS Tickets");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Markers (_id INTEGER PRIMARY KEY AUTOINCREMENT,map_id INTEGER,position_x INTEGER,position_y INTEGER,title TEXT,subtitle TEXT)");
		createFavoriteActionsTable(db);
		createRecommendationTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;

		if(version == 2) {
			createFavoriteActionsTable(db);
			version = 3;
		}

		if(version == 3) {
			migrateFromVersion3(db);
			// Goes straight to 5, because versions 3 and 4 both need only the recommendation
			// tables.
			version = 5;
		}

		if(version == 4) {
			migrateFromVersion4(db);
			version = 5;
		}

		if(version == 5) {
			dropLegacyTables(db);
			version = 6;
		}

		// oldVersion 1 matches no step, stays 1 and triggers the full rebuild, whereas oldVersion
		// 2 passes through 3, 5 and 6 and keeps its data.
		if(version != DATABASE_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS Markers");
			db.execSQL("DROP TABLE IF EXISTS FavoriteActions");
			db.execSQL("DROP TABLE IF EXISTS RecommendationsFroms");
			db.execSQL("DROP TABLE IF EXISTS Recommendations");
			onCreate(db);
		}
	}
}
