package com.quavazo.mynews360

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quavazo.mynews360.logic.GTracker

/**
 * Class BlockFragment
 * Fragment that shows a single block in the home screen.
 */
class BlockFragment: HomeScreenFragment() {
    /**
     * Filled from ARG_DATA in onCreateView and handed unchanged to the listener when the block is
     * clicked.
     */
    private var data : Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val layout =
                if (activity is SportsSelectViewActivity)
                    // The SportsSelectViewActivity host gets the older layout; every other host
                    // gets fragment_block.
                    R.layout.fragment_block_old
                else
                    R.layout.fragment_block
        // Passing false leaves attaching to the container, but the layout params come from the
        // container, so the lines below can resize them.
        val view = inflater.inflate(layout, container, false)

        // If arguments are missing, the safe call yields null and the cast to Int throws, so this
        // fragment only works when built through newInstance.
        view.layoutParams.height = arguments?.getInt(ARG_HEIGHT) as Int
        view.layoutParams.width = arguments?.getInt(ARG_WIDTH) as Int
        val titleView = view.findViewById<TextView>(R.id.blockTitle)
        titleView.text = arguments?.getString(ARG_TITLE)

        val imageView = view.findViewById<ImageView>(R.id.image)
        imageView.setImageBitmap(arguments?.getParcelable(ARG_IMAGE))

        // A missing key reads as 0, so the badge stays hidden unless count is positive.
        val counter = arguments?.getInt(ARG_COUNT) as Int
        if (counter > 0) {
            val counterText = view.findViewById<TextView>(R.id.counter)
            counterText.text = counter.toString()
            counterText.visibility = View.VISIBLE
        }

        data = arguments?.getBundle(ARG_DATA)

        view.setOnClickListener {
            // A block made with no data hands on an empty bundle, which opens nothing.
            getListener()?.onBlockClicked(data ?: Bundle())
        }

        return view
    }

    override fun getTrackingName(): GTracker {
        // This block is not tracked under a name of its own.
        return GTracker.doNotUseThis("NoTracky!")
    }
    companion object {
        /**
         * @param title Set the fragment's title using the [title] parameter.
         * @param image Set the fragment's image using the [image] parameter.
         * @param height Set the fragment's height using the [height] parameter.
         * @param width Set the fragment's width using the [width] parameter.
         * @param count Set the fragment's number using the [count] parameter.
         */
        @JvmStatic
        fun newInstance(title: String, image: Bitmap?, height: Int, width: Int, count: Int, data : Bundle?) =
                BlockFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                        putParcelable(ARG_IMAGE, image);
                        putInt(ARG_HEIGHT, height)
                        putInt(ARG_WIDTH, width)
                        putInt(ARG_COUNT, count)
                        putBundle(ARG_DATA, data)
                    }
                }
    }
}
