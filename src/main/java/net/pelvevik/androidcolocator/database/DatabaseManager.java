/*
 * Keeps one shared handle to the SQLite database for the current project, language and database
 * version, opening it lazily in getDatabase. For the project path "summerfest/2022", getDatabase
 * first installs the bundled asset databases, stamped as version 55, whenever the current file is
 * missing, unversioned or older. Replaced version numbers are kept in memory and in preferences as
 * a comma-separated list; the constructor reads the list and saveDeprecatedVersions writes it.
 * deleteDeprecatedDatabases later removes those versions' files for every language. Only
 * getInstance, getDatabase and reset are synchronized.
 */
package net.pelvevik.androidcolocator.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.ProjectStateManager;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;

import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.common.AppHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Handles all calls to the local database and it's various versions. */
public class DatabaseManager {	
	private static String deprecatedKey = "deprecated_databases_summerfest-2022";
	
	/**
	 * markDeprecated appends without checking, so a version can appear twice.
	 */
	private ArrayList<Integer> deprecatedVersions = new ArrayList<Integer>();
	private static DatabaseManager instance = null;
	
	private final SharedPreferences preferences;
	private Context context;
	
	/**
	 * Cached handle; getDatabase reuses it only while it is open and writable.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Parses the stored list, so "3,7" gives [3, 7]; an empty or missing value leaves the list
	 * empty. The context passed on the first call is kept for the singleton's lifetime.
	 */
	private DatabaseManager(Context context) {
		this.context = context;
		preferences = new PreferenceStore("goevent", context);
		String deprecatedVersionList = preferences.getString(deprecatedKey, "");
		
		if (TextUtils.isEmpty(deprecatedVersionList)) {
			return;
		}
		
		String[] deprecatedVersionItems = new String[] {};
		if (deprecatedVersionList != null) {
			deprecatedVersionItems = deprecatedVersionList.split(",");
		}
		
		for (String version : deprecatedVersionItems) {
			deprecatedVersions.add(Integer.parseInt(version));
		}
	}

	/**
	 * Overwrites targetPath with the bundled asset for the language index, e.g. index 2 reads
	 * "schedule_2.sqlite". An IO error deletes the target file and throws IllegalStateException.
	 */
	private void copyAssetDatabase(String targetPath, int languageIndex) {
		InputStream myInput = null;
		OutputStream myOutput = null;

		try {			
			// Creates the databases folder first, since FileOutputStream fails if the parent
			// directory is missing.
			new File(targetPath).getParentFile().mkdirs();
			myInput = context.getAssets().open(String.format("schedule_%d.sqlite", languageIndex));
			myOutput = new BufferedOutputStream(new FileOutputStream(targetPath, false));

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while (-1 != (length = myInput.read(buffer))) {
				myOutput.write(buffer, 0, length);
			}

		} catch (IOException e) {
			// Removes the partly written file so a truncated copy is not opened later.
			new File(targetPath).delete();
			throw new IllegalStateException("Could not copy bundled database to " + targetPath, e);
		} finally {
			// The output is closed first, which flushes the buffered bytes; errors while closing
			// are ignored.
			try {
				if (myOutput != null) {
					myOutput.close();
				}

				if (myInput != null) {
					myInput.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		
		return instance;
	}
	
	/**
	 * Joins [3, 7] into "3,7," and then trims it to "3,7"; an empty list is stored as "".
	 */
	private void saveDeprecatedVersions() {
		StringBuilder versionList = new StringBuilder();
		for (Integer item : deprecatedVersions) {
			versionList.append(item).append(",");
		}
		
		// Delete last comma
		if (versionList.length() > 0) {
			versionList.setLength(versionList.length() - 1);
		}
		
		new PreferenceStore("goevent", context).edit().putString(deprecatedKey, versionList.toString()).apply();
	}

	public void markDeprecated(int version) {
		deprecatedVersions.add(version);
		saveDeprecatedVersions();
	}

	/**
	 * The closed handle stays in the field; getDatabase sees that it is not open and reopens it.
	 */
	public void deleteAllDatabases() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		
		int languageCount = GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageCount();
		int version = ProjectStateManager.getInstance(context).getDatabaseVersion();

		for (int languageIndex = 0; languageIndex < languageCount; languageIndex++) {
			File database = context.getDatabasePath(AppHelper.getDatabaseName(MultiProjectManager.getCurrentProjectId(), languageIndex, version));
			database.delete();
		}
		
		GOUpdateService.onDatabasesDeleted(context);
	}
	
	public void deleteDeprecatedDatabases() {
		int languageCount = GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageCount();
		// Every deprecated version is removed for every language; for example, [3, 7] with two
		// languages deletes four database files and four journals.
		for (Integer version : deprecatedVersions) {
			for (int languageIndex = 0; languageIndex < languageCount; languageIndex++) {
				File databaseFile = context.getDatabasePath(AppHelper.getDatabaseName(MultiProjectManager.getCurrentProjectId(), languageIndex, version));
				databaseFile.delete();
				
				// Delete the journal files as well
				File journalFile = new File(databaseFile.getAbsolutePath() + "-journal");
				journalFile.delete();
			}
		}
		
		// Clearing and saving keeps the stored list in step with the deleted files.
		deprecatedVersions.clear();
		saveDeprecatedVersions();
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database;
		}
		
		int version = ProjectStateManager.getInstance(context).getDatabaseVersion();
		String databaseFile = AppHelper.getDatabaseName(MultiProjectManager.getCurrentProjectId(), GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageIndex(), version);
		
		// Asset installation applies only to this project path, compared case-insensitively.
		if (MultiProjectManager.getProjectPath().equalsIgnoreCase("summerfest/2022")) {
			int assetVersion = 55;
			File databaseFileObj = context.getDatabasePath(databaseFile);
			// Copies when the file is missing, no version is recorded, or the recorded version is
			// below 55; for example, version 50 triggers a copy and version 50 is marked
			// deprecated.
			if (!databaseFileObj.exists() || version == GOUpdateService.NO_DATABASE_VERSION || version < assetVersion) {
				// Copy the bundled database for every language
				int languageCount = GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageCount();
				
				for (int languageIndex = 0; languageIndex < languageCount; languageIndex++) {					
					// The copies are named with the asset version, so the old version's files
					// remain until deleteDeprecatedDatabases removes them.
					String tempDatabasePath = context.getDatabasePath(AppHelper.getDatabaseName(MultiProjectManager.getCurrentProjectId(), languageIndex, assetVersion)).getAbsolutePath();
					copyAssetDatabase(tempDatabasePath, languageIndex);
					// Each copy is opened only to stamp its SQLite user version as 55.
					SQLiteDatabase tempDatabase = SQLiteDatabase.openOrCreateDatabase(tempDatabasePath, null);
					tempDatabase.setVersion(assetVersion);
					tempDatabase.close();
				}
				
				if (version != GOUpdateService.NO_DATABASE_VERSION) {
					markDeprecated(ProjectStateManager.getInstance(context).getDatabaseVersion());
				}

				GOUpdateService.onAssetDatabasesInstalled(context);
				// The handle opened is the current language's version-55 copy, not the file named
				// from the old version.
				database = context.openOrCreateDatabase(AppHelper.getDatabaseName(MultiProjectManager.getCurrentProjectId(), GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageIndex(), assetVersion), Context.MODE_PRIVATE, null);

			} else {
				database = context.openOrCreateDatabase(databaseFile, Context.MODE_PRIVATE, null);
			}

		} else {
			database = context.openOrCreateDatabase(databaseFile, Context.MODE_PRIVATE, null);
		}
		
		// The tags are read once per opened database, so lists can name them without a query.
		TagManager.getInstance(context).load(database);
		return database;
	}
	
	/**
	 * Drops the cached reference without closing it, then reopens through getDatabase, which also
	 * reloads the tags.
	 */
	public synchronized void reset() {
		database = null;
		getDatabase();
	}
}
