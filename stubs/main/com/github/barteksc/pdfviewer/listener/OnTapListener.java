// Stand-in for android-pdf-viewer 2.x's tap listener (com.github.barteksc, not served).
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {

    /**
     * Called for a single tap on the view, in view coordinates.
     *
     * @return true if the tap was handled
     */
    boolean onTap(MotionEvent e);
}
