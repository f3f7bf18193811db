// Stand-in for Anko commons' alert builder (org.jetbrains.anko 0.10.x, not served for AndroidX): builds and shows a
// plain android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(val ctx: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null

    private var positiveText: Int = 0
    private var onPositive: ((DialogInterface) -> Unit)? = null

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        positiveText = buttonTextResource
        onPositive = onClicked
    }

    fun build(): AlertDialog {
        val builder = AlertDialog.Builder(ctx)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        val onClicked = onPositive
        if (onClicked != null) {
            builder.setPositiveButton(positiveText) { dialog, _ -> onClicked(dialog) }
        }
        return builder.create()
    }

    fun show(): AlertDialog = build().apply { show() }
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder {
    val builder = AlertBuilder(this)
    builder.message = message
    if (title != null) {
        builder.title = title
    }
    init?.invoke(builder)
    return builder
}
