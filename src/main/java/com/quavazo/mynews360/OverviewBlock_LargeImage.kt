/*
 * Fragment that sizes its inflated layout to a width given at creation and starts a background
 * task for a publication's top stories. newInstance stores the width and publication id in the
 * arguments bundle, and onCreateView reads them back under the same keys. When a story is picked,
 * storyClicked checks that the user is signed in and subscribed to that publication. If so, it
 * passes the story on to its section; otherwise it shows a popup.
 */
package com.quavazo.mynews360

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.PopUps.OkayPopUpDialog
import com.quavazo.mynews360.logic.SubCategorySection
import com.quavazo.mynews360.logic.User
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.logic.categoryBlocks.BlockData
import org.jetbrains.anko.doAsync

/**
 * Block with one large image with headline and multiple small stories below
 * Create a new instance of this fragment using the factory method {@link #newInstance}.
 */
class OverviewBlock_LargeImage : HomeScreenFragment() {
    var width = 0
    var pubId = ""

    companion object {
        // Create a new instance of this fragment using the provided parameters.
        @JvmStatic
        fun newInstance(width: Int, pubId: String): OverviewBlock_LargeImage {
            val fragment = OverviewBlock_LargeImage()
            // The keys width and PUBID must match the ones onCreateView reads.
            val args = Bundle()
            args.putInt("width", width)
            args.putString("PUBID", pubId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this HomeScreenFragment
        val mainView = inflater.inflate(R.layout.fragment_overview_block__large_image, container, false)

        val args = arguments
        // Arguments must be set, as newInstance does; if they are null, the cast to Int fails.
        width = args?.getInt("width") as Int
        pubId = args?.getString("PUBID", "") ?: ""

        val lParams = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        mainView.layoutParams = lParams

        updatePubTopStories()

        return mainView
    }

    private fun updatePubTopStories() {
        // Passes this fragment to UpdatePubTopStoriesTask, which doAsync runs off the main thread.
        doAsync(task = UpdatePubTopStoriesTask(this))
    }


    internal fun storyClicked(story: Story, section: SubCategorySection?) {
        val blockData = BlockData.story(story)

        // A signed-out user is sent to sign in first; an unsuccessful sign-in ends the click with
        // no popup.
        if (!User.isSignedIn()) {
            Utils.promptToSignIn(activity as Activity, object : SignInActivity.OnComplete {
                override fun done(success: Boolean) {
                    if (success) {
                        // If user has sub to publication, fire off content to a generic story page
                        if (User.hasSubscription(pubId)) {
                            // section must be non-null whenever the user is subscribed, or the !!
                            // throws.
                            section!!.onItemClick(activity as Activity, blockData, true)
                        } else {
                            showNoSubscriptionPopup()
                        }
                    }
                }
            })
        } else {
            if (User.hasSubscription(pubId)) {
                section!!.onItemClick(activity as Activity, blockData, true)
            } else {
                showNoSubscriptionPopup()
            }
        }
    }

    /**
     * Needs the fragment to be attached, since activity is cast to Activity.
     */
    private fun showNoSubscriptionPopup() {
        val dialog = OkayPopUpDialog.create(activity as Activity)
        dialog.build("You do not have a subscription to this publication")
        dialog.show()
    }
}
