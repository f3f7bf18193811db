// Stand-in for Anko commons' async helpers (org.jetbrains.anko 0.10.x, not served for AndroidX): doAsync runs a
// task on a background executor, uiThread runs a function on the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The receiver of a doAsync task. It holds the object doAsync was called on (strongly, unlike Anko's weak
 * reference, so a uiThread block is never dropped because that object was collected meanwhile).
 */
class AnkoAsyncContext<T>(val receiver: T)

private val backgroundExecutor: ExecutorService =
    Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { runnable ->
        Thread(runnable, "doAsync").apply { isDaemon = true }
    }

/**
 * Runs [task] on a background thread. As in Anko, an exception thrown by the task is logged and the returned
 * Future completes normally.
 *
 * A class implementing `(AnkoAsyncContext<T>) -> Unit` can be passed too, by name or by position.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return backgroundExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("doAsync", "Background task failed", t)
        }
    })
}

/**
 * Runs [f] with the doAsync receiver on the main thread: at once when already there, otherwise posted to the main
 * looper. Returns false only when the post was refused (the looper is quitting).
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = receiver
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() === mainLooper) {
        f(receiver)
        return true
    }
    return Handler(mainLooper).post { f(receiver) }
}
