/*
 * Shows one publication's edition as a scrollable gallery of its sections, each holding a view per
 * page with a thumbnail. It reads the publication's active rundate and loads the category list on
 * a background AsyncTask, then builds the gallery in three passes. Pass one adds every titled
 * section at once, pass two adds one page view per step, and pass three sets one thumbnail per
 * step. Passes two and three run on Timer threads that post each step to the UI thread and block
 * on a semaphore until it finishes. They share the cursor fields _catI, _pageI and _pageCount,
 * which are reset between the passes.
 */
package com.quavazo.mynews360;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavazo.mynews360.api.Page;
import com.quavazo.mynews360.api.Publication;
import com.quavazo.mynews360.api.Section;
import com.quavazo.mynews360.logic.ActivityLauncher;
import com.quavazo.mynews360.logic.AdSettings;
import com.quavazo.mynews360.logic.GTracker;
import com.quavazo.mynews360.logic.ImageSize;
import com.quavazo.mynews360.logic.SmartImageViewDl;
import com.quavazo.mynews360.logic.SubCategory;
import com.quavazo.mynews360.logic.SubCategorySection;
import com.quavazo.mynews360.logic.Tracking;
import com.quavazo.mynews360.logic.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class GalleryActivity extends MyNewsActivity {

    private static final String TAG = ":GalleryAct:";

    private View _progressBar;
    private View _mainScroll;
    private ImageView _pubBtn;
    private ImageView notavaliable;

    /**
     * Page views in the order pass two created them; pass three finds each view by its position in
     * this list, using _pageCount as the index.
     */
    private ArrayList<View> _pages = new ArrayList<View>();

    @Override
    public GTracker getTrackingName() { return GTracker.for360(Tracking.Name360.GALLERY); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        // The same id is reused for the publication button, the load and every page click, so they
        // all refer to one publication.
        final String publicationId = getIntent().getStringExtra("com.quavazo.mynews360.PublicationId");
        _progressBar = findViewById(R.id.progressBar);
        _mainScroll = findViewById(R.id.mainScroll);
        notavaliable = (ImageView)findViewById(com.quavazo.goldsboro.R.id.notavaliable);

        _pubBtn = (ImageView)findViewById(R.id.publicationBtn);
        _pubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("com.quavazo.mynews360.PublicationId", publicationId);
                // Passes only the publication id, with no rundate or start page, unlike the page
                // views built in buildGalleryP2.
                ActivityLauncher.launchMenuActivity(GalleryActivity.this, EEditionPDFActivity.class, args);
            }
        });

        loadByDate(publicationId);
    }

    /**
     * If Utils.isNEW flags the id or no publication matches it, only the spinner is hidden, and
     * neither the gallery nor the unavailable image is shown. The rundate is read once here, so
     * the load and every later page click use the same date.
     */
    private void loadByDate(final String publicationId){
        _progressBar.setVisibility(View.VISIBLE);
        Publication publication = MyNewsApp.getPublisher(true).getPublicationById(publicationId);
        if (Utils.isNEW(publicationId) || publication == null) {
            _progressBar.setVisibility(View.GONE);
            return;
        }
        final String rundate = publication.getActiveRundate();

        AsyncTask<Void, Void, ArrayList<SubCategory>> task = new AsyncTask<Void, Void, ArrayList<SubCategory>>() {
            @Override
            protected ArrayList<SubCategory> doInBackground(Void... voids) {
                try {
                    return MyNewsLegacyActivity.buildCategoryListFromPublicationId(publicationId, rundate);
                } catch (Exception e) {
                    // Any failure becomes a null result, which onPostExecute turns into the
                    // unavailable message instead of a crash.
                    Utils.log_e(TAG, "Unable to load legacy categories. Ex: " + e.getMessage(), false);
                    return null;
                }
            }
            @Override
            protected void onPostExecute(ArrayList<SubCategory> subCategories) {
                // Runs on the UI thread, so the views can be touched here and the gallery build
                // starts from here.
                _progressBar.setVisibility(View.GONE);
                if (subCategories != null) {
                    _mainScroll.setVisibility(View.VISIBLE);
                    buildGallery(subCategories, publicationId, rundate);
                } else {
                    displayUnavailableMessage();
                }
            }
        };
        // Runs on the shared thread pool, so this load does not queue behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void displayUnavailableMessage() {
        notavaliable.setVisibility(View.VISIBLE);
        _mainScroll.setVisibility(View.GONE);
    }

    /**
     * Section views from pass one, index-aligned with the category list so pass two can find each
     * section's pagesWrapper by _catI.
     */
    private ArrayList<View> _sections;

    /**
     * Written on the UI thread by each step and read by the waiting Timer thread, and they end
     * their loops once a pass reports no more work. Both semaphores start at zero, so acquire
     * blocks until the UI step releases.
     */
    private boolean _galleryP2HasMore = true;
    private boolean _galleryP3HasMore = true;
    private Semaphore _galleryP2StepDone = new Semaphore(0);
    private Semaphore _galleryP3StepDone = new Semaphore(0);

    /**
     * The walk cursor: the current category, the page within it, and the running page total across
     * all categories.
     */
    private int _catI = 0;
    private int _pageI = 0;
    private int _pageCount = 0;

    private void buildGallery(final ArrayList<SubCategory> subCategories, final String publicationId, final String rundate){
        // Pass one runs directly on the UI thread, so every section title appears before any page
        // is added.
        _sections = buildGalleryP1(subCategories, publicationId, rundate);

        // start after adding the section names. Add thumbnail links for each page
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Each loop turn schedules a one-off timer 30 ms ahead that posts a single step to
                // the UI thread and then cancels its own timer. The worker then waits on the
                // semaphore, so steps never overlap. The last step sets the flag to false but
                // still releases, so the acquire already waiting returns and the loop ends.
                while (_galleryP2HasMore) {
                    // wait until the UI thread step has completed ***BLOCKING**********
                    Timer stepTimer = new Timer();
                    stepTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            GalleryActivity.super.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _galleryP2HasMore = buildGalleryP2(subCategories, publicationId, rundate);
                                    _galleryP2StepDone.release();
                                }
                            });
                            stepTimer.cancel();
                        }
                    }, 30);
                    try {
                        if (_galleryP2HasMore)
                            _galleryP2StepDone.acquire();
                    } catch (Exception ex) {
                    }
                }
                // reset counters for the next pass
                _catI = 0;
                _pageI = 0;
                _pageCount = 0;

                // then download the thumbnails
                Timer timer3 = new Timer();
                timer3.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Same step-and-wait pattern as pass two, with its own flag and semaphore.
                        while (_galleryP3HasMore) {
                            // wait until the UI thread step has completed ***BLOCKING**********
                            Timer stepTimer = new Timer();
                            stepTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                     GalleryActivity.super.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            _galleryP3HasMore = buildGalleryP3(subCategories, publicationId, rundate);
                                            _galleryP3StepDone.release();
                                        }
                                    });
                                    stepTimer.cancel();
                                }
                            }, 30);
                            try {
                                if (_galleryP3HasMore)
                                    _galleryP3StepDone.acquire();
                            } catch (Exception ex) {
                            }
                        }
                        timer3.cancel();
                    }
                }, 30);
                timer.cancel();
            }
        }, 30);
    }

    private ArrayList<View> buildGalleryP1(final ArrayList<SubCategory> subCategories, final String publicationId, final String rundate){

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup sectionWrapper = (ViewGroup) findViewById(R.id.sectionWrapper);

        ArrayList<View> sections = new ArrayList<View>();
        for (SubCategory subCategory : subCategories) {
            View rootView = inflater.inflate(R.layout.gallery_section, sectionWrapper, false);
            TextView sectionTitle = (TextView) rootView.findViewById(R.id.sectionName);
            sectionTitle.setText(subCategory.getTitle());
            sections.add(rootView);
            sectionWrapper.addView(rootView);
        }

        return sections;
    }

    /**
     * Adds at most one page view per call, so the UI thread stays responsive. It returns false
     * only when every category has been walked. For two sections with 2 and 1 pages, the calls go
     * (cat 0, page 0), then (cat 0, page 1), then (cat 1, page 0), and the fourth call returns
     * false.
     */
    private boolean buildGalleryP2(final ArrayList<SubCategory> subCategories, final String publicationId, final String rundate){

        if (_catI >= subCategories.size()) {
            return false;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final SubCategory subCategory = subCategories.get(_catI);
        ViewGroup pagesWrapper = (ViewGroup) _sections.get(_catI).findViewById(R.id.pagesWrapper);

        // Get the stories for this subcategory
        subCategory.downloadStories();

        // Every SubCategory in the list must be a SubCategorySection; any other subtype throws
        // ClassCastException here.
        SubCategorySection subCategorySection = (SubCategorySection) subCategory;
        Section section = subCategorySection.getSection();
        // A section with no pages gets no page view; the next step goes on to the next category.
        if (section.getPages().isEmpty()) {
            _catI++;
            return true;
        }

        View page = inflater.inflate(R.layout.gallery_page, pagesWrapper, false);

        // Captured now because _pageCount keeps advancing; with two sections of 3 and 4 pages, the
        // first page of the second section gets start page 3. The reader's page list holds an ad
        // slot after every PagesPerAdInEEdition pages when it shows ads, so there it is page 4.
        int adInterval = AdSettings.getEEditionInterstitial(null) != null ? AdSettings.getPagesPerAdInEEdition() : 0;
        final int startPage = adInterval >= 2 ? _pageCount + _pageCount / adInterval : _pageCount;
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("com.quavazo.mynews360.PublicationId", publicationId);
                args.putString("com.quavazo.mynews360.Rundate", rundate);
                args.putInt("com.quavazo.mynews360.StartPage", startPage);
                ActivityLauncher.launchWithBackstack(GalleryActivity.this, EEditionPDFActivity.class, args);
            }
        });
        _pages.add(page);
        pagesWrapper.addView(page);

        _pageCount++;
        _pageI++;
        // move on to the next category once this section's pages are done
        if (_pageI >= section.getPages().size()) {
            _catI++;
            _pageI = 0;
        }

        return true;
    }

    /**
     * Follows exactly the same walk as buildGalleryP2, so _pageCount indexes the view created for
     * this same page. That only holds while each section still has the page count it had during
     * pass two.
     */
    private boolean buildGalleryP3(final ArrayList<SubCategory> subCategories, final String publicationId, final String rundate){

        if (_catI >= subCategories.size()) {
            return false;
        }

        final SubCategory subCategory = subCategories.get(_catI);
        // Get the stories for this subcategory
        subCategory.downloadStories();

        SubCategorySection subCategorySection = (SubCategorySection) subCategory;
        Section section = subCategorySection.getSection();
        if (section.getPages().isEmpty()) {
            _catI++;
            return true;
        }

        final Page p = section.getPages().get(_pageI);

        final SmartImageViewDl pageImageView = (SmartImageViewDl) _pages.get(_pageCount).findViewById(R.id.image);
        // Loads the page's thumbnail-size image into the view that pass two inflated from
        // gallery_page.
        pageImageView.setUrl(p.getImageUrl(ImageSize.THUMB_16.toInt()), true, true, true);

        _pageCount++;
        _pageI++;
        // move on to the next category once this section's pages are done
        if (_pageI >= section.getPages().size()) {
            _catI++;
            _pageI = 0;
        }

        return true;
    }
}
