// Stand-in for android-pdf-viewer 2.x's render listener (com.github.barteksc, not served).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    /**
     * Called once after a loaded document is first laid out in the view.
     *
     * @param pageWidth  width of a page at zoom 1
     * @param pageHeight height of a page at zoom 1
     */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
