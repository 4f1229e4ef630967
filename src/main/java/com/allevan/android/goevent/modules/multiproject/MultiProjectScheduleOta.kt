/*
 * Extends the schedule database updater to keep its temporary schedule in the main project's temp
 * path and to report a fixed project name. After the base editorial text load, and only once
 * onboarding is finished, it reads the TEXTS rows for MultiProjectManager's current project id and
 * saves any "<div" value that differs from the editorial content cached there.
 */
package com.allevan.android.goevent.modules.multiproject

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.allevan.android.goevent.goframework.ota.OtaDatabaseUpdater
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.common.StorageUtils
import net.pelvevik.androidcolocator.preferences.PreferenceStore

class MultiProjectScheduleOta
(context: Context, checkUrl: String, fetchUrl: String, key: String)
    : OtaDatabaseUpdater(context, checkUrl, fetchUrl, key) {

    // The "?" appended at the call site binds the project id; value is column 1, matching
    // valueColumnIndex.
    private val editorialQuery = "SELECT foreign_id, value  FROM TEXTS WHERE foreign_id = "
    private val valueColumnIndex = 1

    override fun getTempSchedulePath(): String = StorageUtils.getTempSchedulePath(mContext)

    override fun loadEditorialTexts(sqLiteDatabase: SQLiteDatabase?) {
        super.loadEditorialTexts(sqLiteDatabase)
        val preferenceStore = PreferenceStore("goevent", mContext)
        // A missing flag reads as false, so editorial texts stay untouched until onboarding is
        // recorded as finished.
        if (!preferenceStore.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false)) {
            // Onboarding is not finished yet
            return
        }

        // Read once before the loop, so each row is compared with this value and the last
        // differing "<div" row is the one left saved.
        val lastMultiProjectValue = MultiProjectManager.getEditorialContent(mContext)

        // Read the editorial texts
        val cursor = sqLiteDatabase?.rawQuery(
                editorialQuery + "?", arrayOf(MultiProjectManager.currentProjectId)
        )
        // A null database yields no cursor, so nothing is read.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val cursorString = cursor.getString(valueColumnIndex)
                if (cursorString.startsWith("<div")) {
                    // save this content
                    if (cursorString != lastMultiProjectValue) {
                        MultiProjectManager.saveEditorialContent(mContext, cursorString)
                    }
                }
            }
            cursor.close()
        }
    }

    override fun getProjectName(): String {
        return "summerfest-2022"
    }

    override fun onFetchSkipped() {
        // Nothing to do
    }
}
