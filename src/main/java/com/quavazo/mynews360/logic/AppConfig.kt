/*
 * Typed properties over a private SharedPreferences file: two Piano strings and three boolean
 * display flags. Each getter reads its key with a default, and each setter goes through a helper
 * that uses apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.quavazo.mynews360.logic

import android.content.Context
import android.content.SharedPreferences

class AppConfig(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * An unset key reads as the empty string, not null; storing null through putString removes the
     * key.
     */
    var pianoApplicationId: String?
        get() = prefs.getString(PIANO_APPLICATION_ID, "")
        set(value) = putString(PIANO_APPLICATION_ID, value)

    var pianoSecret: String?
        get() = prefs.getString(PIANO_SECRET, "")
        set(value) = putString(PIANO_SECRET, value)

    /**
     * Puzzles and reader tips default to shown, while overviews default to not skipped.
     */
    var showPuzzles: Boolean
        get() = prefs.getBoolean(SHOW_PUZZLES, true)
        set(value) = putBoolean(SHOW_PUZZLES, value)

    var showEEditionReaderTips: Boolean
        get() = prefs.getBoolean(SHOW_EEDITION_READER_TIPS, true)
        set(value) = putBoolean(SHOW_EEDITION_READER_TIPS, value)

    var skipOverviews: Boolean
        get() = prefs.getBoolean(SKIP_OVERVIEWS, false)
        set(value) = putBoolean(SKIP_OVERVIEWS, value)

    private fun putString(key: String, value: String?) = with(prefs.edit()) {
        putString(key, value)
        apply()
    }

    private fun putBoolean(key: String, value: Boolean) = with(prefs.edit()) {
        putBoolean(key, value)
        apply()
    }

    companion object {
        const val PREFS_NAME = "app_config"
        const val PIANO_APPLICATION_ID = "piano_application_id"
        const val PIANO_SECRET = "piano_secret"
        const val SHOW_PUZZLES = "show_puzzles"
        const val SHOW_EEDITION_READER_TIPS = "show_eedition_reader_tips"
        const val SKIP_OVERVIEWS = "skip_overviews"

        @Volatile
        private var instance: AppConfig? = null

        /**
         * The first caller's context builds the instance; later calls reuse it and ignore their
         * own context.
         */
        fun getInstance(context: Context): AppConfig =
            instance ?: synchronized(this) {
                instance ?: AppConfig(context).also { instance = it }
            }
    }
}
