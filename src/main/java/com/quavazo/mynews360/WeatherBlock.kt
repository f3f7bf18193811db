/*
 * Shows current weather as a home-screen tile. It sizes and places its views from the width and
 * height arguments, lets the user type a five-digit zip code in place of the city label, and
 * starts a background refresh. newInstance packs the size into arguments that onCreateView reads,
 * so the fragment must be created through it. onCreate loads the saved zip code before the view
 * exists, and the editor's Done handler saves a new code and calls updateWeather, which hands the
 * fragment to a background task. updateWeatherUI fills the views from _weather and _weatherAlerts,
 * or shows the unavailable message.
 */
package com.quavazo.mynews360

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.TextViewCompat

import com.quavazo.mynews360.api.Weather
import com.quavazo.mynews360.api.WeatherAlert
import com.quavazo.mynews360.logic.Device
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.SmartImageView
import com.quavazo.mynews360.logic.Utils

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync

class WeatherBlock : HomeScreenFragment() {
    /**
     * Latest conditions. Null makes updateWeatherUI show the unavailable state, and makes a tap on
     * the block report false to the listener.
     */
    internal var _weather: Weather? = null
    /**
     * Active alerts. Only their count is shown, and an empty list hides the alerts badge.
     */
    internal val _weatherAlerts = ArrayList<WeatherAlert>()
    /**
     * Char code 176 is the degree sign appended to the rounded temperature.
     */
    private val DEGREE_SYMBOL = 176.toChar()
    /**
     * Zip code in use. It is filled from PortalSettings in onCreate, replaced when the editor
     * accepts five characters, and shown as the label when the city name is turned off.
     */
    internal var zipCode: String = ""

    companion object {
        @JvmStatic
        fun newInstance(height: Int, width: Int) = WeatherBlock().apply {
            arguments = Bundle().apply {
                putInt("height", height)
                putInt("width", width)

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onCreateView, so the editor and label have a value from the first
        // layout.
        zipCode = PortalSettings.getZipCode()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_weather_block, container, false)
        // A missing key reads as 0 from getInt, which would give a zero-sized block.
        val width = arguments!!.getInt("width")
        val height = arguments!!.getInt("height")
        // The requested pixel size overrides whatever size the layout file declares.
        v.layoutParams.height = height
        v.layoutParams.width = width



        // Tablets get a larger image (80% of the block instead of 50%), a larger alert text style,
        // a fixed 81sp temperature and a lower temperature guideline. The top image guideline is a
        // dip value converted to pixels and divided by 100, so it scales with density: -4dip at
        // density 2.0 is -8px, giving a percent of -0.08.
        if (Device.isTablet()) {
            (v.findViewById<View>(R.id.imageTop) as Guideline).setGuidelinePercent(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    -4.0f,
                    resources.displayMetrics
                ) / 100
            )
            (v.findViewById<View>(R.id.imageLeft) as Guideline).setGuidelinePercent(0.35f)
            val params: ViewGroup.LayoutParams =
                v.findViewById<SmartImageView>(R.id.imWeather)
                    .getLayoutParams()
            // For a 400x300 block the image becomes 320x240.
            params.width = (width * 0.8).toInt()
            params.height = (height * 0.8).toInt()
            v.findViewById<SmartImageView>(R.id.imWeather).setLayoutParams(params)

            TextViewCompat.setTextAppearance(
                v.findViewById<TextView>(R.id.txAlerts),
                android.R.style.TextAppearance_DeviceDefault_Large
            )
            v.findViewById<TextView>(R.id.txTemp).textSize = 81f
            (v.findViewById<View>(R.id.tempTop) as Guideline).setGuidelinePercent(0.55f)
        } else {
            (v.findViewById<View>(R.id.imageTop) as Guideline).setGuidelinePercent(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    -3.0f,
                    resources.displayMetrics
                ) / 100
            )
            (v.findViewById<View>(R.id.imageLeft) as Guideline).setGuidelinePercent(0.60f)
            val params: ViewGroup.LayoutParams =
                v.findViewById<SmartImageView>(R.id.imWeather)
                    .getLayoutParams()
            // For a 400x300 block the image becomes 200x150.
            params.width = (width * 0.5).toInt()
            params.height = (height * 0.5).toInt()
            v.findViewById<SmartImageView>(R.id.imWeather).setLayoutParams(params)

            TextViewCompat.setTextAppearance(
                v.findViewById<TextView>(R.id.txAlerts),
                android.R.style.TextAppearance_DeviceDefault_Medium
            )
        }
        v.findViewById<TextView>(R.id.txAlerts).setTextColor(Color.WHITE)
        v.findViewById<TextView>(R.id.txCityName).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)



        // The zip editor starts hidden. Tapping the city row toggles it.
        v.findViewById<LinearLayout>(R.id.llZip).visibility = View.GONE
        v.findViewById<EditText>(R.id.edtxZip).inputType = InputType.TYPE_CLASS_NUMBER
        v.findViewById<EditText>(R.id.edtxZip).hint = "44720"
        // Alpha 00 makes the hint fully transparent, so the sample digits never show.
        v.findViewById<EditText>(R.id.edtxZip).setHintTextColor(Color.parseColor("#00FFFFFF"))
        v.findViewById<EditText>(R.id.edtxZip).setSingleLine(true);
        // Caps input at five characters. Together with the length check in the Done handler, only
        // exactly five digits are accepted.
        v.findViewById<EditText>(R.id.edtxZip).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(5)))
        v.findViewById<EditText>(R.id.edtxZip)
            .setImeOptions(EditorInfo.IME_ACTION_DONE)
        v.findViewById<EditText>(R.id.edtxZip)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the Done action is handled. Other actions return false so default
                    // handling proceeds.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {


                        // Anything shorter than five characters, including empty input, raises an
                        // alert and leaves the editor open.
                        if (view!!.findViewById<EditText>(R.id.edtxZip)
                                .getText().toString().length < 5
                        ) {
                            this@WeatherBlock.requireActivity().alert("Requires valid zipcode") {
                                title = "Alert"
                                positiveButton(android.R.string.yes){

                                }
                            }.show()
                        } else {
                            // Saved before refreshing so the next fetch, and later sessions
                            // through PortalSettings, use the new code.
                            zipCode = v.findViewById<EditText>(R.id.edtxZip).getText().toString()
                            PortalSettings.setZipCode(zipCode)
                            // Restoring WRAP_CONTENT undoes the MATCH_CONSTRAINT applied when the
                            // editor was opened.
                            val set: ConstraintSet = ConstraintSet()
                            set.clone(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))
                            set.constrainHeight(com.quavazo.goldsboro.R.id.llCityName, ConstraintSet.WRAP_CONTENT)
                            set.applyTo(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))


                            v.findViewById<LinearLayout>(R.id.llZip).visibility = View.GONE
                            v.findViewById<TextView>(R.id.txCityName).visibility = View.VISIBLE
                            // The keyboard service comes from the last loaded MyNewsActivity, not
                            // from this fragment's own activity.
                            val inputMethodManager: InputMethodManager =
                                MyNewsActivity.getLastLoaded()
                                    .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(
                                v.findViewById<EditText>(R.id.edtxZip).windowToken,
                                0
                            )
                            // A refresh starts only after a valid code has been saved.
                            updateWeather()

                        }
                        // Returning true consumes Done whether or not the code was accepted.
                        return true
                    }
                    return false
                }
            })


        v.findViewById<ImageView>(R.id.imgGear).setImageResource(R.drawable.gear)
        // Set OnClickListener on the whole block
           v.setOnClickListener(object : View.OnClickListener {
             override fun onClick(arg0: View?) {
                 // Without a listener the tap does nothing.
                 val listener = this@WeatherBlock.getListener()
                 if (listener != null) {
                     // True only when weather has loaded and the zip editor is hidden. A tap while
                     // editing, or before data arrives, passes false.
                     val isWeatherBlockEnabled =
                         this@WeatherBlock._weather != null && v.findViewById<LinearLayout>(R.id.llZip).visibility == View.GONE
                     listener.onWeatherBlockClicked(isWeatherBlockEnabled)
                 }
             }
         })


        v.findViewById<LinearLayout>(R.id.llCityName)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View?) {
                    //top page location becomes edit text
                    val inputMethodManager: InputMethodManager =
                        MyNewsActivity.getLastLoaded()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Toggles the editor. A hidden editor opens in place of the city label, and a
                    // visible one closes without saving.
                    if (v.findViewById<LinearLayout>(R.id.llZip).visibility == View.GONE) {
                        val set: ConstraintSet = ConstraintSet()
                        set.clone(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))
                        // Match-constraint collapses the city row to its constraints while the
                        // zip field is open;
                        // WRAP_CONTENT elsewhere restores it. The id comes from the goldsboro R
                        // class, so it must match the llCityName id in this layout.
                        set.constrainHeight(com.quavazo.goldsboro.R.id.llCityName, ConstraintSet.MATCH_CONSTRAINT)
                        set.applyTo(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))

                        //set edit text
                        v.findViewById<EditText>(R.id.edtxZip).setText(zipCode)
                        v.findViewById<LinearLayout>(R.id.llZip).visibility = View.VISIBLE
                        v.findViewById<TextView>(R.id.txCityName).visibility = View.GONE
                        v.findViewById<EditText>(R.id.edtxZip).selectAll()
                        v.findViewById<EditText>(R.id.edtxZip).requestFocus()
                        // The keyboard is requested only after focus moves to the editor, so it
                        // opens for that field.
                        inputMethodManager.showSoftInput(
                            v.findViewById<EditText>(R.id.edtxZip),
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                    else {
                        // Closing here discards any typed digits, and zipCode stays unchanged.
                        val set: ConstraintSet = ConstraintSet()
                        set.clone(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))
                        set.constrainHeight(com.quavazo.goldsboro.R.id.llCityName, ConstraintSet.WRAP_CONTENT)
                        set.applyTo(view!!.findViewById<ConstraintLayout>(R.id.mainLayout))

                        v.findViewById<LinearLayout>(R.id.llZip).visibility = View.GONE
                        v.findViewById<TextView>(R.id.txCityName).visibility = View.VISIBLE
                        inputMethodManager.hideSoftInputFromWindow(
                            v.findViewById<EditText>(R.id.edtxZip).windowToken,
                            0
                        )
                    }

                }
            })

        // The first fetch starts as soon as the view is built.
        updateWeather()
        return v
    }

    fun updateWeather() {
        // Anko's doAsync runs the task on a background thread, and the fragment itself is passed
        // to the task.
        doAsync(WeatherUpdateTask(this))
    }

    /**
     * Does nothing in legacy mode or when weather is disabled, leaving the views as they were.
     * Every lookup goes through view?, so a call after the view is gone changes nothing.
     */
    internal fun updateWeatherUI() {
        if (!MyNewsApp.inLegacyMode() && Weather.isEnabled()) {
            if (this._weather != null) {
                // Shows every data view first, including the alert badge, which the alert check
                // below may hide again. Reversing this order would leave an empty badge visible.
                weatherAvailable()
                // Maps the weather's icon code to a name. An unmapped code yields null, which is
                // passed on to Utils.getDrawableId as is.
                val icon = Weather.hmWeatherIcons.get(this._weather!!.icon)
                var drawableName = icon?.toLowerCase()
                view?.findViewById<SmartImageView>(R.id.imWeather)
                    ?.setImageResource(Utils.getDrawableId(drawableName))
                // Rounded to whole degrees, with halves rounding up: 72.5 becomes "73°" and 72.4
                // becomes "72°".
                view?.findViewById<TextView>(R.id.txTemp)?.text = "${Math.round(this._weather!!.temp).toString()}$DEGREE_SYMBOL"
                view?.findViewById<TextView>(R.id.currentConditions)?.text = this._weather!!.description
                // The label shows the feed's city name, or the raw zip code when the city display
                // is off.
                if (MyNewsApp.ShowWeatherCity()) {
                    view?.findViewById<TextView>(R.id.txCityName)?.text = this._weather!!.name
                } else {
                    view?.findViewById<TextView>(R.id.txCityName)?.text = zipCode
                }
                view?.findViewById<TextView>(R.id.txCityName)?.setVisibility(View.VISIBLE)
                // The badge shows the number of alerts, so three alerts display "3".
                if (this._weatherAlerts.size > 0) {
                    view?.findViewById<TextView>(R.id.txAlerts)?.text = this._weatherAlerts.size.toString()
                    view?.findViewById<TextView>(R.id.txAlerts)?.setVisibility(View.VISIBLE)
                } else {
                    view?.findViewById<TextView>(R.id.txAlerts)?.setVisibility(View.GONE)
                }
            } else {
                weatherUnavailable()
            }
        }
    }

    /**
     * Counterpart of weatherUnavailable. Both set the same five views, so the two states fully
     * replace each other.
     */
    private fun weatherAvailable() {
        view?.findViewById<SmartImageView>(R.id.imWeather)?.setVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.txTemp)?.setVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.currentConditions)?.setVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.txCityName)?.setVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.txAlerts)?.setVisibility(View.VISIBLE)
    }


    /**
     * Keeps the conditions text visible to carry the unavailable message, and hides the image,
     * temperature, city and alerts.
     */
    private fun weatherUnavailable() {
        view?.findViewById<SmartImageView>(R.id.imWeather)?.setVisibility(View.GONE)
        view?.findViewById<TextView>(R.id.txTemp)?.setVisibility(View.GONE)
        view?.findViewById<TextView>(R.id.currentConditions)?.setVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.currentConditions)?.text = this.resources.getString(R.string.WeatherUnavailable)
        view?.findViewById<TextView>(R.id.txCityName)?.setVisibility(View.GONE)
        view?.findViewById<TextView>(R.id.txAlerts)?.setVisibility(View.GONE)
    }
}
