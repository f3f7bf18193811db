/*
 * Shows one tip image chosen by TipType, together with a matching accessibility description. The
 * type travels as a Serializable in the arguments set by newInstance. onCreate reads it back and
 * onCreateView uses it to pick both the drawable and the string. Without arguments, the image is
 * left empty and the generic description is kept.
 */
package com.quavazo.mynews360

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

class TipFragment : Fragment() {
    /**
     * Null when the fragment was created without arguments.
     */
    private var type: TipType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            type = arguments!!.getSerializable("tip_type") as TipType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_tip, container, false)

        val tipImage: ImageView = v.findViewById(R.id.tipImage) as ImageView

        var drawable: Drawable? = null

        if (type != null) {
            // The when covers every enum constant, and each tip maps to exactly one drawable.
            when (type!!) {
                TipFragment.TipType.MTS_WELCOME -> drawable = resources.getDrawable(R.drawable.tips_mts_welcome, null)
                TipFragment.TipType.MTS_FIND_TEAMS -> drawable = resources.getDrawable(R.drawable.tips_mts_find, null)
                TipFragment.TipType.LOCATION_SERVICES -> drawable = resources.getDrawable(R.drawable.tips_locationservices, null)
                TipFragment.TipType.MTS_NOTIFICATIONS -> drawable = resources.getDrawable(R.drawable.tips_mts_notes, null)
                TipFragment.TipType.MN360_WELCOME -> drawable = resources.getDrawable(R.drawable.tips_360_welcome, null)
                TipFragment.TipType.MN360_SETTINGS -> drawable = resources.getDrawable(R.drawable.tips_360_personalize, null)
                TipFragment.TipType.MN360_NOTIFICATIONS -> drawable = resources.getDrawable(R.drawable.tips_360_notifications, null)
            }
        }

        // A null drawable leaves the ImageView empty.
        tipImage.setImageDrawable(drawable)

        // Fallback description used only when type is null.
        var cd : String = "App usage tip"

        if (type != null) {
            // Same order of cases as the drawable choice, so image and text always describe the
            // same tip.
            when (type!!) {
                TipFragment.TipType.MTS_WELCOME -> cd = getString(R.string.tip_mts_welcome)
                TipFragment.TipType.MTS_FIND_TEAMS -> cd = getString(R.string.tip_mts_find)
                TipFragment.TipType.LOCATION_SERVICES -> cd = getString(R.string.tip_location_services)
                TipFragment.TipType.MTS_NOTIFICATIONS -> cd = getString(R.string.tip_mts_notifications)
                TipFragment.TipType.MN360_WELCOME -> cd = getString(R.string.tip_mn360_welcome)
                TipFragment.TipType.MN360_SETTINGS -> cd = getString(R.string.tip_mn360_personalize)
                TipFragment.TipType.MN360_NOTIFICATIONS -> cd = getString(R.string.tip_mn360_notifications)
            }
        }

        // Read aloud by accessibility services such as TalkBack in place of the image.
        tipImage.contentDescription = cd

        return v
    }

    /**
     * Each tip carries an int code, but the fragment passes the enum itself through the Bundle.
     */
    enum class TipType(val value: Int) {
        MTS_WELCOME(1),
        MTS_FIND_TEAMS(2),
        LOCATION_SERVICES(3),
        MTS_NOTIFICATIONS(4),
        MN360_WELCOME(5),
        MN360_SETTINGS(6),
        MN360_NOTIFICATIONS(7)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: TipType): TipFragment {
            val fragment = TipFragment()
            val args = Bundle()
            // The enum is stored as a Serializable under tip_type, the key onCreate reads.
            args.putSerializable("tip_type", type)
            fragment.arguments = args
            return fragment
        }
    }

}
