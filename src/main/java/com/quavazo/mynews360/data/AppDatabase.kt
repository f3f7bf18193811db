package com.quavazo.mynews360.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.quavazo.mynews360.api.Link
import com.quavazo.mynews360.data.dao.LinkDao
import org.threeten.bp.Instant

/**
 * The app's Room database; it holds the eEdition page links.
 */
@Database(entities = [Link::class], version = 1, exportSchema = false)
@TypeConverters(InstantConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun linkDao(): LinkDao

    companion object {
        private const val DATABASE_NAME = "mynews360.db"

        /**
         * Volatile, so a thread reading it outside the lock sees a fully built instance.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking, as in LinkRepository, so only one database is ever built.
            return instance ?: synchronized(this) {
                // Uses the application context, so the process-wide instance does not keep an
                // Activity alive.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                        .build().also { instance = it }
            }
        }
    }
}

/**
 * Stores an Instant as its epoch milliseconds.
 */
class InstantConverter {
    @TypeConverter
    fun fromInstant(instant: Instant): Long {
        // Keeps millisecond precision only; finer nanoseconds are dropped.
        return instant.toEpochMilli()
    }

    @TypeConverter
    fun toInstant(epochMilli: Long): Instant {
        return Instant.ofEpochMilli(epochMilli)
    }
}
