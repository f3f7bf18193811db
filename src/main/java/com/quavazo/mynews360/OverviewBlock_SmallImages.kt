package com.quavazo.mynews360

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.quavazo.mynews360.logic.PopUps.OkayPopUpDialog
import org.jetbrains.anko.doAsync

/**
 * Block of small images with headline and few lines on news under each image
 * Create a new instance of this fragment using the factory method {@link #newInstance}.
 */
class OverviewBlock_SmallImages : HomeScreenFragment() {
    var width = 0
    var maxLines = 1 // determines how many lines in the news text to show

    var pubId = ""

    companion object {
        // Create a new instance of this fragment using the provided parameters.
        @JvmStatic
        fun newInstance(width: Int, pubId: String, maxLines: Int): OverviewBlock_SmallImages {
            val fragment = OverviewBlock_SmallImages()
            val args = Bundle()
            args.putInt("width", width)
            args.putString("PUBID", pubId)
            args.putInt("MAXLINES", maxLines)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The arguments set in newInstance supply the width, the publication id and the number of news
     * lines. The width is applied as a fixed layout width.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this HomeScreenFragment
        val mainView = inflater.inflate(R.layout.fragment_overview_block__small_images, container, false)

        val args = arguments
        width = args?.getInt("width") as Int
        // If MAXLINES is missing, one line of news text is shown.
        maxLines = args?.getInt("MAXLINES", 1) as Int
        pubId = args?.getString("PUBID", "") ?: ""

        val lParams = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        mainView.layoutParams = lParams

        updatePubTopStories()

        return mainView
    }


    private fun updatePubTopStories() {
        // Top stories are loaded in the background by the same task the large-image block uses.
        doAsync(task = UpdatePubTopStoriesTask(this))
    }

    /**
     * This is internal, so the background task can show it when the user lacks a subscription to
     * pubId.
     */
    internal fun showNoSubscriptionPopup() {
        val dialog = OkayPopUpDialog.create(activity as Activity)
        dialog.build("You do not have a subscription to this publication")
        dialog.show()
    }
}
