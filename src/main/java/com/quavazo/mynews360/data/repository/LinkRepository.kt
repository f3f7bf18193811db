/*
 * Process-wide facade over LinkDao that passes a fixed two-day expiry to link cleanup.
 */
package com.quavazo.mynews360.data.repository

import com.quavazo.mynews360.api.Link
import com.quavazo.mynews360.data.dao.LinkDao
import org.threeten.bp.Duration

class LinkRepository private constructor(private val linkDao: LinkDao) {
    suspend fun getLinksForPages(pageIds: List<String>): List<Link>? {
        return linkDao.getLinksByPageIds(pageIds)
    }

    fun insertLinks(links: List<Link>) {
        linkDao.insertOrUpdateLinks(links)
    }

    suspend fun deleteOldLinks() {
        linkDao.deleteOldLinks(TIMEOUT)
    }

    companion object {
        @Volatile
        private var instance: LinkRepository? = null

        val TIMEOUT: Duration = Duration.ofDays(2)

        fun getInstance(linkDao: LinkDao): LinkRepository {
            // The volatile field is read without the lock and checked again inside it, so only one
            // instance is built; later calls ignore their linkDao argument.
            return instance ?: synchronized(this) {
                instance ?: LinkRepository(linkDao).also { instance = it }
            }
        }
    }
}
