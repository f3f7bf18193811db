/*
 * Shows a home-screen photo block sized from its arguments, whose click hands the data bundle, or
 * an empty one, to the listener. With an image argument it shows that image; without one it runs a
 * fade cycle on the current image view. The fade-in makes the view visible and starts the fade-out
 * at its end; the fade-out holds, fades, hides the view and calls update, which hands the fragment
 * and the fade-in to UpdateTask on a background thread.
 */
package com.quavazo.mynews360

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import com.quavazo.mynews360.api.Album
import com.quavazo.mynews360.logic.SmartImageView

import org.jetbrains.anko.doAsync

/**
 * A fragment representing a HomeScreen block for Story Photo Galleries.
 */
class HomeScreenPhotoBlockFragment : HomeScreenFragment() {
    lateinit var mediaBitmap : Bitmap
    private var data : Bundle? = null
    var currentPos = 0
    var albums = ArrayList<Album>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_home_screen_photo_block, container, false)
        // Get data and size
        data = arguments?.getBundle(ARG_DATA)
        val width = arguments?.getInt(ARG_WIDTH) as Int
        val height = arguments?.getInt(ARG_HEIGHT) as Int
        view.layoutParams.width = width
        view.layoutParams.height = height
        view.setOnClickListener {
            getListener()?.onBlockClicked(data ?: Bundle())
        }

        // Display the given image.
        if (arguments?.getParcelable<Bitmap>("image") != null) {
            view.findViewById<SmartImageView>(R.id.currentImage).setImageBitmap(arguments?.getParcelable("image"))
        } else {
            // Display an animated gallery of photos.
            // Fade in animation
            val fadein = AlphaAnimation(0f, 1f)
            fadein.duration = 3000

            // set to animate after a delay and have it stay for 5 seconds
            val fadeout = AlphaAnimation(1f, 0f)
            // One cycle runs 3 s of fade-in, a 5 s hold, then 3 s of fade-out, plus the time
            // between update and the next fade-in.
            fadeout.startOffset = 5000
            fadeout.duration = 3000

            fadein.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    this@HomeScreenPhotoBlockFragment.view!!.findViewById<SmartImageView>(R.id.currentImage).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    this@HomeScreenPhotoBlockFragment.view!!.findViewById<SmartImageView>(R.id.currentImage).startAnimation(fadeout)
                }
                override fun onAnimationRepeat(animation: Animation?) {
                }
            })

            fadeout.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Do nothing
                }
                override fun onAnimationEnd(animation: Animation?) {
                    // Hiding the view here keeps it gone until the next fade-in starts, since the
                    // fade-in's start listener makes it visible again.
                    this@HomeScreenPhotoBlockFragment.view!!.findViewById<SmartImageView>(R.id.currentImage).visibility = View.GONE
                    update(fadein)
                }
                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }

            })
            update(fadein)
        }

        return view
    }

    fun update(fadein : Animation) {
        doAsync {
            UpdateTask(this@HomeScreenPhotoBlockFragment, fadein)
        }
    }

    companion object {
        /**
         * Takes no title or count; a null image selects the fade cycle in onCreateView.
         */
        @JvmStatic
        fun newInstance(image: Bitmap?, height: Int, width: Int, data : Bundle?) =
                HomeScreenPhotoBlockFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_HEIGHT, height)
                        putInt(ARG_WIDTH, width)
                        putParcelable(ARG_IMAGE, image)
                        putBundle(ARG_DATA, data)
                    }
                }

    }
}
