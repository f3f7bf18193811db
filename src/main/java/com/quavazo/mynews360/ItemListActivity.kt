package com.quavazo.mynews360

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quavazo.mynews360.logic.SmartImageViewDl

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * A screen that lists items downloaded off the UI thread, one row each (image, title, text), or a
 * note when there are none.
 */
abstract class ItemListActivity<T> : MyNewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)
        doAsync {
            // loadItems runs on the background thread. Null becomes an empty list, so the empty
            // note shows.
            val items = loadItems().orEmpty()
            uiThread { it.showItems(items) }
        }
    }

    /** The items, or null when they cannot be had; called off the UI thread. */
    protected abstract fun loadItems(): List<T>?

    /** Fills an item's row; a text left empty is hidden. */
    protected abstract fun bind(item: T, image: SmartImageViewDl, title: TextView, text: TextView)

    /** A tap on an item's row; nothing by default. */
    protected open fun onItemClicked(item: T) {}

    private fun showItems(items: List<T>) {
        // The download can finish after the screen is gone, and then its views are not touched.
        if (isDestroyed) return
        val list = findViewById<LinearLayout>(R.id.llItems)
        for (item in items) {
            // The row is inflated against the list but not attached, so it keeps its layout
            // params; addView attaches it.
            val row = layoutInflater.inflate(R.layout.item_row, list, false)
            val text = row.findViewById<TextView>(R.id.itemText)
            bind(item, row.findViewById(R.id.itemImage), row.findViewById(R.id.itemTitle), text)
            // This is checked after bind, so a bind that sets no text hides the text line.
            if (text.text.isEmpty()) text.visibility = View.GONE
            row.setOnClickListener { onItemClicked(item) }
            list.addView(row)
        }
        findViewById<View>(R.id.emptyText).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
