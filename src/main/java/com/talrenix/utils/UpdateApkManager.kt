/*
 * Runs one-time migrations when the installed version code is higher than the one saved by the
 * previous run. updateIfNeeded compares the two and calls applyUpdate with the old version and the
 * user id read from disk. Any Exception is logged, and the current version is saved either way, so
 * a failed migration is not retried. applyUpdate tests each threshold in turn, so a very old
 * version runs every block in order, and most blocks apply only to a logged-in user. Several
 * blocks end the session through SessionManager.logOut or the same cleanup steps.
 */
package com.talrenix.utils

import android.content.Context
import android.os.Build
import android.os.Environment

import com.talrenix.TalrenixApp
import com.talrenix.model.Book
import com.talrenix.model.User

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileExistsException
import org.apache.commons.io.FileUtils

import unnamed.LibraryDatabase
import unnamed.CacheUtils

object UpdateApkManager {
    @Throws(IOException::class)
    fun applyUpdate(oldVersion: Int, userId: Int, talrenixApp: TalrenixApp) {
        // A userId above 0 means a user is saved on disk, the same test
        // SessionManager.userIsLogged uses.
        val userIsLogued = userId > 0

        // Example: oldVersion 100 with a saved user runs the blocks for 108, 108 inclusive, 111,
        // 117, 119 and 145, in that order.
        if (oldVersion < 108) {
            if (userIsLogued) {
                LogUtil.i("Apply update < 108: sync library at first start")
                talrenixApp.setSyncLibrary(true)
            }

            LogUtil.i("Apply update < 108: delete old cache data. Fix bug recommended books")
            val files = talrenixApp.fileList()
            if (files != null) {
                for (f in files) {
                    if (f.startsWith("BOOK_INFO_")) {
                        talrenixApp.deleteFile(f)
                    }
                }
            }
        }

        // This test is inclusive, so version 108 itself runs this block but not the one above.
        if (108 >= oldVersion && userIsLogued) {
            LogUtil.i("Apply update <= 108: move storage to no-cache file system")
            var oldFolder: File? = null
            oldFolder = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                // for external storage
                File(Environment.getExternalStorageDirectory(), "Android/data/com.talrenix.reader/cache/")
            } else {
                // for internal storage
                talrenixApp.cacheDir
            }

            if (oldFolder != null && oldFolder.exists()) {
                val newFolder = File(TalrenixApp.workingDirectory)
                try {
                    // move all old folders/files to the new no-cached root
                    val entries = oldFolder.listFiles()
                    if (entries != null) {
                        for (entry in entries) {
                            try {
                                // With createDestDir true the working directory is created if
                                // missing; an entry already at the destination raises
                                // FileExistsException, which is logged so the remaining entries
                                // still move.
                                FileUtils.moveToDirectory(entry, newFolder, true)
                            } catch (fe: FileExistsException) {
                                LogUtil.w(fe)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any other failure logs the user out, empties the old folder and rethrows;
                    // updateIfNeeded catches it, so the later blocks are skipped.
                    LogUtil.e(e)
                    SessionManager.getInstance()!!.logOut(talrenixApp)  // Clean all directories
                    try {
                        FileUtils.cleanDirectory(oldFolder)
                    } catch (e1: IOException) {
                        LogUtil.e(e1)
                    }

                    throw e
                }
            }

            LogUtil.i("Apply update <= 108: cipher user password")
            // Reached only when the move above did not throw.
            User.cipherSavedPassword(talrenixApp)
        }

        if (oldVersion < 111 && userIsLogued) {
            LogUtil.i("Apply update < 111: PDF bookmark in database no longer used")
            // Opening the user's database first makes getDefaultDatabase below refer to that file.
            LibraryDatabase.getDatabase("${User.getUserIdFromDisk(talrenixApp)}.db")

            // delete bookmarks that are not in use (step 1)
            for (b in LibraryDatabase.getDefaultDatabase()!!.getBookmarksToDelete()) {
                // In both steps, a bookmark whose markups file is missing is left alone, yet the
                // whole table is dropped afterwards.
                val markupsFile = File(Book.getMarkupsFilePath(b.isbn))
                if (markupsFile.exists()) {
                    b.removeFromDisk()
                }
            }

            // generate unique database id and save the bookmarks (step 2)
            for (b in LibraryDatabase.getDefaultDatabase()!!.getBookmarksToSave()) {
                val markupsFile = File(Book.getMarkupsFilePath(b.isbn))
                if (markupsFile.exists()) {
                    b.generateOfflineId()
                    b.saveToDisk()
                }
            }

            LibraryDatabase.getDefaultDatabase()!!.deleteBookmarkTable()
        }

        // Not tied to a login, and Throwable is caught so a failed delete does not stop the later
        // blocks.
        if (oldVersion < 117) {
            LogUtil.i("Apply update < 117: Detele user zoom preferences")
            try {
                val file =
                    File(talrenixApp.applicationInfo.dataDir + "/shared_prefs/PREFERENCES_USERZOOM.xml")
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Throwable) {
                LogUtil.e(e)
            }
        }

        if (oldVersion < 119 && userIsLogued) {
            // On API 23 and above the session state is cleared step by step, with the job queue
            // cleared on a separate thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                LogUtil.i("Apply update < 119: logout devices Android >= 6, deviceID has changed")
                // Clear dataStore
                talrenixApp.dataStore!!.clear()

                // Clear all jobs
                Thread { talrenixApp.jobManager!!.clear() }.start()

                // Remove First Sync shared preference value
                SessionManager.setFirstSync(talrenixApp, true)
                SessionManager.deleteWebViewCache(talrenixApp)
                CacheUtils.clearCache(talrenixApp)
                User.deleteUserFromDisk()
                talrenixApp.cleanWorkingDirectory()
                talrenixApp.cleanExternalCache()
                // Opens the database named by userId so deleteDatabase removes that user's file.
                LibraryDatabase.getDatabase("$userId.db")
                LibraryDatabase.deleteDatabase()
            }
            LogUtil.i("Apply update < 119: remove files AsyncHttp library")
            // Runs for a logged-in user at every API level.
            talrenixApp.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }

        if (oldVersion < 145 && userIsLogued) {
            // Getting the instance may construct SessionManager, whose init loads the user from
            // disk before logOut runs.
            SessionManager.getInstance()!!.logOut(talrenixApp)

            LogUtil.i("Apply update < 145: remove files old")
            talrenixApp.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }
    }

    fun updateIfNeeded(talrenixApp: TalrenixApp) {
        val userId = User.getUserIdFromDisk(talrenixApp)
        val oldVersion = talrenixApp.apkVersion
        // A saved version of 0 or below skips migration, while a saved 140 with a current code of
        // 150 migrates.
        if (Utils.getAppVersionCode() > oldVersion && oldVersion > 0) {
            try {
                LogUtil.i("Upgrade apk from version$oldVersion. UserId: $userId")
                applyUpdate(oldVersion, userId, talrenixApp)
            } catch (e: Exception) {
                LogUtil.e("Fail upgrade apk from version$oldVersion. UserId: $userId", e)
            }
        }
        // Saved even when no migration ran or it failed, so the next start compares against the
        // current code.
        talrenixApp.saveApkVersion()
    }
}
