/*
 * View model that reads stored links for PDF pages from the shared database and publishes them as
 * a map from page id to that page's links.
 */
package com.quavazo.mynews360.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavazo.mynews360.api.Link
import com.quavazo.mynews360.data.AppDatabase
import com.quavazo.mynews360.data.repository.LinkRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EEditionPdfViewModel(application: Application) : AndroidViewModel(application) {

    private val appDb: AppDatabase = AppDatabase.getInstance(application.applicationContext)
    private val linkRepository: LinkRepository = LinkRepository.getInstance(appDb.linkDao())
    val pageLinks by lazy { MutableLiveData<Map<String, List<Link>>>() }

    // Loads the links of the given pages, grouped by page id
    fun loadPageLinks(pageIds: List<String>): Job =
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so value can be set directly; a null
            // result publishes null, and pages without links get no key.
            pageLinks.value = linkRepository.getLinksForPages(pageIds)?.groupBy { it.pageId }
        }
}
