package com.quavazo.mynews360

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavazo.standin.PublisherApiServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [done] holds, while the app's background threads work. */
fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) {
    // The limit is in milliseconds, so the default of 20 seconds gives a deadline 20,000 ms ahead.
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        // Robolectric runs work posted to the main looper only when it is idled, so results the
        // app's threads post back show up only after this call.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The stand-in publisher API, running and answering normally. */
fun startStandIn() {
    PublisherApiServer.start()
    PublisherApiServer.setFailing(false)
}

private val started = mutableListOf<ActivityController<*>>()

/** Builds [cls] and brings it up to resumed and visible; [closeActivities] ends it. */
fun <T : Activity> setUpActivity(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(cls, intent).setup().also { started += it }

/** Destroys, newest first, the activities this test set up, so that none is left to the next test. */
fun closeActivities() {
    // The list is copied and cleared before any close, so it is empty for the next test even if a
    // close throws.
    val open = started.asReversed().toList()
    started.clear()
    open.forEach { it.close() }
}

/** Starts the launcher activity from the manifest, as Android does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // The !! fails the test when the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return setUpActivity(cls, intent).get()
}

/** Waits for the next activity the app starts and starts it. */
fun <T : Activity> nextActivity(cls: Class<T>, seconds: Int = 20): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so each started activity is taken only
    // once.
    waitFor("${cls.simpleName} to start", seconds) { next = app.nextStartedActivity; next != null }
    if (next!!.component!!.className != cls.name) fail("started ${next!!.component}, not ${cls.name}")
    return setUpActivity(cls, next).get()
}

/** The texts of the visible text views under [v], in layout order. */
fun visibleTexts(v: View): List<String> =
    if (!v.isShown) emptyList()
    else if (v is TextView) listOf(v.text.toString()).filter { it.isNotBlank() }
    else if (v is ViewGroup) (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
    else emptyList()
