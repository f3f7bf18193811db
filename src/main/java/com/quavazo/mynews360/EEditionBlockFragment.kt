package com.quavazo.mynews360

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavazo.mynews360.api.FrontPage
import com.quavazo.mynews360.logic.SmartImageView
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.User

/**
 * Class EEditionBlockFragment
 * Fragment that shows a single block in the eEdition section on the home screen.
 */
class EEditionBlockFragment: HomeScreenFragment() {
    /**
     * A saved value wins over the argument, and the saved default "" stops the fallback to the
     * argument.
     */
    private var publicationId : String? = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_eedition_block, container, false)
        view.layoutParams.height = arguments?.getInt(ARG_HEIGHT) as Int
        view.layoutParams.width = arguments?.getInt(ARG_WIDTH) as Int
        val titleView = view.findViewById<TextView>(R.id.blockTitle)
        titleView.text = arguments?.getString(ARG_TITLE)
        // The elvis fallback runs only when there is no saved state, because getString with a
        // default never returns null here.
        publicationId = savedInstanceState?.getString("pub_id", "") ?: arguments?.getString("pub_id")
        val pubLatestRundate = arguments?.getString("pub_latest_rundate")

        // The front page URL needs both the publication id and its latest rundate from the
        // arguments.
        view.findViewById<SmartImageViewDl>(R.id.image).setUrl(FrontPage.getUrl(publicationId, pubLatestRundate), true)
        view.findViewById<SmartImageViewDl>(R.id.image).useTopCrop(true)
        // The lock overlay starts visible and is hidden only when the user already subscribes to
        // this publication.
        if (User.hasSubscription(publicationId)) {
            (view.findViewById(R.id.lock) as SmartImageView?)?.visibility = View.GONE
        }

        view.setOnClickListener {
            getListener()?.onEEditionBlockClicked(publicationId, pubLatestRundate)
        }
        return view
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The value saved comes from the arguments, not from publicationId, so both hold the same
        // id.
        savedInstanceState.putString("pub_id", arguments?.getString("pub_id"))
    }

    override fun onResume() {
        super.onResume()
        // This check runs again on resume, so a subscription bought while away hides the lock.
        if (User.hasSubscription(publicationId)) {
            (view?.findViewById(R.id.lock) as SmartImageView?)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * @param title Set the fragment's title using the [title] parameter.
         * @param pubId Set the fragment's publication id using the [pubId] parameter.
         * @param pubLatestRundate Set the cover pic's rundate.
         * @param height Set the fragment's height using the [height] parameter.
         * @param width Set the fragment's width using the [width] parameter.
         */
        @JvmStatic
        fun newInstance(title: String, pubId: String, pubLatestRundate: String, height: Int, width: Int) =
                EEditionBlockFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                        // The "pub_id" key here must match the key read in onCreateView and
                        // onSaveInstanceState.
                        putString("pub_id", pubId);
                        putString("pub_latest_rundate", pubLatestRundate)
                        putInt(ARG_HEIGHT, height)
                        putInt(ARG_WIDTH, width)
                    }
                }
    }
}
