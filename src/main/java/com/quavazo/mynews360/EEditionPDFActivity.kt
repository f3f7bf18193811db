package com.quavazo.mynews360

const val TAG = ":EEdition:"
/**
 * These keys name intent extras, so they share the package prefix to avoid collisions with other
 * apps' extras.
 */
const val EXTRA_PUBLICATION_ID = "com.quavazo.mynews360.PublicationId"
const val EXTRA_RUNDATE = "com.quavazo.mynews360.Rundate"
const val EXTRA_START_PAGE = "com.quavazo.mynews360.StartPage"
