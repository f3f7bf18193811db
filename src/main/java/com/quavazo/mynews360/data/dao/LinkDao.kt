/*
 * Room access object for stored links, each identified by a page id and an x/y position.
 * insertOrUpdateLinks looks each incoming link up by that position and either inserts it or only
 * refreshes the stored row's retrievedDate. deleteOldLinks reads every row, filters by age and
 * removes the expired ones in one transaction.
 */
package com.quavazo.mynews360.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.quavazo.mynews360.api.Link
import org.threeten.bp.Duration
import org.threeten.bp.Instant

@Dao
interface LinkDao {
    @Query("SELECT * FROM links WHERE pageId IN (:pageIds)")
    suspend fun getLinksByPageIds(pageIds: List<String>): List<Link>?

    @Query("SELECT * FROM links")
    suspend fun getAllLinks(): List<Link>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLink(link: Link)

    /**
     * Coordinates are compared with exact Float equality, so a link counts as already stored only
     * when x and y match exactly.
     */
    @Query("SELECT * FROM links WHERE pageId = :pageId AND x = :x AND y = :y LIMIT 1")
    fun getLinkByPageIdAndXAndY(pageId: String, x: Float, y: Float): Link?

    @Update
    fun updateLink(link: Link)

    @Delete
    suspend fun deleteLinks(links: List<Link>)

    // Links already stored at the same position only get their retrieval date refreshed
    @Transaction
    fun insertOrUpdateLinks(links: List<Link>) {
        for (link in links) {
            val existingLink = getLinkByPageIdAndXAndY(link.pageId, link.x, link.y)
            if (existingLink == null) {
                insertLink(link)
            } else {
                // The incoming link's other fields are dropped here and only the stored row's time
                // changes.
                existingLink.retrievedDate = Instant.now()
                updateLink(existingLink)
            }
        }
    }

    // Removes links retrieved longer ago than the given timeout
    @Transaction
    suspend fun deleteOldLinks(timeout: Duration) {
        val allLinks = getAllLinks()
        // With a two-day timeout, a link retrieved three days ago is deleted and one retrieved a
        // day ago is kept; a null list deletes nothing.
        val linksToDelete = allLinks?.filter { it.retrievedDate.plus(timeout) <= Instant.now() }
        deleteLinks(linksToDelete.orEmpty())
    }
}
