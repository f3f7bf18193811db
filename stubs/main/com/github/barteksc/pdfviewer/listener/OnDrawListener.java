// Stand-in for android-pdf-viewer 2.x's draw listener (com.github.barteksc, not served): lets the app draw over the
// displayed page.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    /**
     * Called while the view draws, with the canvas translated to the page's top-left corner.
     *
     * @param pageWidth     width of the page at the current zoom
     * @param pageHeight    height of the page at the current zoom
     * @param displayedPage index of the page drawn
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
