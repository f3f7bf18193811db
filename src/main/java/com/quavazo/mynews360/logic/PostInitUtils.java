package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.api.Page;
import com.quavazo.mynews360.api.Publication;
import com.quavazo.mynews360.api.Section;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Work started once a screen has loaded.
 */
public class PostInitUtils {

    // The publication whose pages are being preloaded; a preload stops when another one starts.
    private static final AtomicReference<String> _preloading = new AtomicReference<>();

    /**
     * Preloads, in the background, every page of the publication's last loaded edition into the
     * disc cache: the PDF, or the JPEG at the eEdition size when there is no PDF. Pages already on
     * disc are not downloaded again.
     */
    public static void initializeEEditionPreloader(final String publicationId) {
        final Publication publication = Publication.getLastLoaded(publicationId);
        // A null publication leaves the slot untouched. Otherwise getAndSet claims it: if it
        // already held this id, a preload for it is running and no second one starts. A different
        // id is replaced, which stops that preload before its next page.
        if (publication == null || publicationId.equals(_preloading.getAndSet(publicationId))) {
            return;
        }

        Thread preloader = new Thread(new Runnable() {
            @Override
            public void run() {
                final int jpegSize = PortalSettings.getEeditionMaxSize().toInt();
                try {
                    for (Section section : publication.getSections()) {
                        for (Page page : section.getPages()) {
                            // This is checked before each page, so a newer preload stops this one
                            // within one download.
                            if (!publicationId.equals(_preloading.get())) {
                                return;
                            }
                            byte[] pdf = page.downloadPDFImage(page.getId(), publicationId, DownloadOptions.checkDisc());
                            // A missing or empty PDF means the page has none, so the JPEG is
                            // fetched instead.
                            if (pdf == null || pdf.length == 0) {
                                page.downloadImage(jpegSize, DownloadOptions.checkDisc());
                            }
                        }
                    }
                } finally {
                    // The slot is cleared only if it still holds this id, so a newer preload's
                    // claim survives.
                    _preloading.compareAndSet(publicationId, null);
                }
            }
        }, "EEditionPreloader");
        // As a daemon, the thread does not keep the JVM from exiting.
        preloader.setDaemon(true);
        preloader.start();
    }
}
