package com.quavazo.mynews360

// Name of these parameters on the bundle used to populate the HomeScreen fragments.
const val ARG_TITLE = "title"
/**
 * These keys are shared by every HomeScreen block, so newInstance and onCreateView must use the
 * same names.
 */
const val ARG_IMAGE = "image"
const val ARG_HEIGHT = "height"
const val ARG_WIDTH = "width"
const val ARG_COUNT = "count"
const val ARG_DATA = "data"
