/*
 * Lets a ViewModelProvider construct EEditionPdfViewModel with the Application this factory was
 * given.
 */
package com.quavazo.mynews360.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds EEditionPdfViewModel, which needs the Application for its database.
 */
class EEditionPdfViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself. Any
        // other class reaches the exception below.
        if (modelClass.isAssignableFrom(EEditionPdfViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EEditionPdfViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
