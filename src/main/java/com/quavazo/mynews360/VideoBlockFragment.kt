/*
 * Home-screen tile whose size, optional bitmap and click bundle come from the arguments built by
 * newInstance. If a bitmap was passed it is shown at once; otherwise update starts
 * VideoBlockUpdate on a background thread through Anko doAsync. A tap forwards the stored data
 * bundle, or an empty one, to the listener inherited from HomeScreenFragment.
 */
package com.quavazo.mynews360

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quavazo.mynews360.api.Video
import com.quavazo.mynews360.logic.SmartImageView

import java.util.ArrayList

import org.jetbrains.anko.doAsync

class VideoBlockFragment : HomeScreenFragment() {
    private var width: Int = 0
    private var height: Int = 0
    private var albums = ArrayList<Video>()
    private var data: Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_video_block, container, false)

        data = arguments?.getBundle("data")

        width = arguments?.getInt("width") as Int
        height = arguments?.getInt("height") as Int

        // The root view takes the exact pixel size given to newInstance.
        v.layoutParams.height = arguments?.getInt("height") as Int
        v.layoutParams.width = arguments?.getInt("width") as Int

        v.setOnClickListener {
            if (null != listener) {
                // An empty Bundle stands in when no data was supplied, so the listener never
                // receives null.
                listener?.onBlockClicked(data ?: Bundle())
            }
        }

        //if there is an image, show it.
        if (arguments?.getParcelable<Bitmap>("image") != null) {
            val currentImage: SmartImageView = v.findViewById(R.id.currentImage) as SmartImageView
            currentImage.setImageBitmap(arguments?.getParcelable<Bitmap>("image"))
        } else {
            // With no bitmap in the arguments, the image is left to VideoBlockUpdate.
            update()
        }

        return v
    }

    fun update() {
        doAsync {
            // Receives this fragment and runs off the main thread.
            VideoBlockUpdate(this@VideoBlockFragment)
        }
    }

    companion object {
        /**
         * The parameter order is height before width, the reverse of BlockFragment.newInstance; a
         * null image makes onCreateView call update.
         */
        @JvmStatic
        fun newInstance(image: Bitmap?, height: Int, width: Int,
                        data: Bundle?): VideoBlockFragment {
            val fragment = VideoBlockFragment()
            val args = Bundle()
            args.putInt("height", height)
            args.putInt("width", width)
            args.putParcelable("image", image)
            args.putBundle("data", data)
            fragment.arguments = args
            return fragment
        }
    }
}
