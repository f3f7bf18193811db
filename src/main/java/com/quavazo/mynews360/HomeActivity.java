/*
 * Hosts the home screen: an optional trending slider and the block area built by
 * HomeScreenBuilder, with lifecycle events forwarded to both. The static initialize() downloads
 * the custom navigation icons into a static map, and onCreate hands that map to the builder. A
 * beacon listener is registered in onStart and removed in onStop by its key; each beacon change
 * redraws the blocks on the UI thread. Block taps go through openBlock, while e-edition taps first
 * need sign-in and a subscription.
 */
package com.quavazo.mynews360;

import android.app.Activity;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.ViewGroup;

import com.quavazo.mynews360.api.Beacon;
import com.quavazo.mynews360.api.NavItem;
import com.quavazo.mynews360.api.Publication;
import com.quavazo.mynews360.logic.ActivityLauncher;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.AppMts;
import com.quavazo.mynews360.logic.Beacons;
import com.quavazo.mynews360.logic.Download;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.GTracker;
import com.quavazo.mynews360.logic.HomeScreenBuilder;
import com.quavazo.mynews360.logic.PopUps.OkayPopUpDialog;
import com.quavazo.mynews360.logic.Tracking;
import com.quavazo.mynews360.logic.TrendingSlider;
import com.quavazo.mynews360.logic.User;
import com.quavazo.mynews360.logic.Utils;

public class HomeActivity extends MyNewsActivity implements HomeScreenFragment.OnBlockClickedListener {

    private static final String TAG = ":HomeAct:";
    /**
     * Key returned by Beacons when the listener is added in onStart; onStop uses it to remove that
     * same listener.
     */
    private int _beaconListenerKey = -1;

    @Override
    public void onStart() {
        _beaconListenerKey = Beacons.addOnBeaconStateChangedListener(new Beacons.iOnBeaconStateChanged() {
            @Override
            public void onBeaconStateChanged(Beacon beacon, boolean enabled) {
                // Beacon callbacks may arrive off the UI thread, so the redraw is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_homeBlocksBuilder != null) {
                            _homeBlocksBuilder.redraw();
                        }
                    }
                });
            }
        });
        super.onStart();
    }

    @Override
    public void onStop() {
        Beacons.removeOnBeaconStateChangedListener(_beaconListenerKey);
        if (_homeBlocksBuilder != null) {
            _homeBlocksBuilder.onStop();
        }
        super.onStop();
    }

    /**
     * Static, so icons fetched by initialize() are kept across activity instances; keyed by nav
     * item id.
     */
    private static LongSparseArray<byte[]> _customNavImages = new LongSparseArray<byte[]>();

    @Override
    public void onEndActivityOverride() {
        // do nothing
    }

    private TrendingSlider _slider;
    private HomeScreenBuilder _homeBlocksBuilder;

    @Override
    public void onResume() {
        super.onResume();
        if (_slider != null) {
            _slider.resume();
        }
        if (_homeBlocksBuilder!=null) {
            _homeBlocksBuilder.onResume();
        }
    }

    @Override
    public void onPause() {
        if (_slider != null) {
            _slider.pause();
        }
        if (_homeBlocksBuilder!=null) {
            _homeBlocksBuilder.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // The slider is created only outside legacy mode and when it is not hidden, which is why
        // every use of _slider checks for null.
        if (!MyNewsApp.inLegacyMode() && !TrendingSlider.isHidden()) {
            ViewGroup trendyContainer = (ViewGroup) findViewById(R.id.trendyInsert);
            _slider = new TrendingSlider(this);
            trendyContainer.addView(_slider.inflate());
        }

        ViewGroup publicationContainer = (ViewGroup) findViewById(R.id.publicationInsert);
        _homeBlocksBuilder = new HomeScreenBuilder(this);
        publicationContainer.addView(_homeBlocksBuilder.inflate(_customNavImages));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discards everything super wrote, so a recreated activity rebuilds its views from scratch
        // without restored state.
        outState.clear();
    }

    @Override
    public GTracker getTrackingName() { return GTracker.for360(Tracking.Name360.HOME); }

    /**
     * Returns false at once when there are no nav items. Otherwise it returns the result of
     * TrendingSlider.initialize(). The icon downloads run one after another on the caller's
     * thread.
     */
    public static boolean initialize() {
        if (MyNewsApp.NavItems == null) {
            return false;
        }

        for (final NavItem navItem : MyNewsApp.NavItems) {
            // Items for which Utils.isNEW flags the icon path are skipped, and a download that
            // returns null leaves no entry. With duplicate ids, the last downloaded icon wins.
            if (Utils.isNEW(navItem.getIconPath())) {
                continue;
            }

            DownloadOptions options = DownloadOptions.checkDisc();
            options.saveResponse();
            byte[] navIconBytes = Download.stream(navItem.getIconPath(), options);
            if (navIconBytes != null) {
                _customNavImages.put(navItem.getId(), navIconBytes);
            }
        }

        return TrendingSlider.initialize();
    }

    @Override
    public void onBlockClicked(Bundle args) {
        openBlock(this, args);
    }

    /**
     * Opens the screen of a tapped block from its data; ListHeaderChildSelectActivity routes its
     * blocks through here too.
     */
    public static void openBlock(Activity from, Bundle args) {

        Bundle extras = new Bundle();
        Class<?> targetActivity = null;

        // The navItemType value takes priority over blockType. A type with no case here leaves
        // targetActivity null, so the tap opens nothing.
        if(args.getSerializable("navItemType") != null) {
            NavItem.NavItemType type = (NavItem.NavItemType) args.getSerializable("navItemType");
            switch (type) {
                case CATEGORY:
                case SUBCATEGORY:
                    targetActivity = CategoryBlockActivity.class;
                    extras.putLong("com.quavazo.mynews360.ParentItemId", args.getLong("navItemId"));
                    GTracker.for360(Tracking.Name360.CATEGORY, args.getString("navItemTitle"))
                            .addTo(extras);
                    break;
                case CUSTOM_PAGE:
                    targetActivity = WebViewActivity.class;
                    // The link is relative and is joined to the base URL, which comes from AppMts
                    // when it is enabled and from App360 otherwise.
                    String baseUrl = AppMts.isEnabled()
                            ? AppMts.getUrlFormatted()
                            : App360.getUrlFormatted();
                    String customPagePath = Utils.combinePaths(false, baseUrl, args.getString("navItemLink"));
                    extras.putString("com.quavazo.mynews360.WebViewUrl", customPagePath);
                    break;
                case CUSTOM_LINK:
                    targetActivity = WebViewActivity.class;
                    extras.putString("com.quavazo.mynews360.WebViewUrl", args.getString("navItemLink"));
                    break;
                case LIST_HEADER:
                    targetActivity = ListHeaderChildSelectActivity.class;
                    extras.putLong("com.quavazo.mynews360.ParentItemId", args.getLong("navItemId"));
                    break;
                case PHOTOS:
                    targetActivity = PhotosBlockActivity.class;
                    break;
                case PROMOTION:
                    targetActivity = OffersActivity.class;
                    break;
                case VIDEOS:
                    targetActivity = VideoActivity.class;
                    break;
            }
        } else if ("Puzzle".equals(args.getString("blockType", ""))) {
            targetActivity = PuzzleActivity.class;
        }

        if (targetActivity != null) {
            ActivityLauncher.launchWithBackstack(from, targetActivity, extras);
        }
    }

    @Override
    public void onWeatherBlockClicked(boolean isWeatherBlockEnabled) {
        // Taps on a disabled weather block are ignored.
        if(isWeatherBlockEnabled) {
            ActivityLauncher.launchWithBackstack(this, ForcastActivity.class);
        }
    }

    @Override
    public void onEEditionBlockClicked(final String publicationId, final String rundate) {
        // A failed sign-in does nothing further. A successful one is followed by the same
        // subscription check as the signed-in branch.
        if (!User.isSignedIn()) {
            Utils.promptToSignIn(HomeActivity.this, new Utils.iUserAuthenticationCallback() {
                @Override
                public void onAuthenticationComplete(boolean success) {
                    if(success)
                    {
                        if(User.hasSubscription(publicationId)) {
                            goToEEditionActivity(publicationId,rundate);
                        }
                        else
                        {
                            showNoSubscriptionPopup();
                        }
                    }

                }
            });
        }
        else {
            if (!User.hasSubscription(publicationId)) {
                showNoSubscriptionPopup();
            } else {
                goToEEditionActivity(publicationId,rundate);
            }
        }
    }

    private void goToEEditionActivity(String publicationId, String rundate) {
        // Records the rundate as the publication's active one before launching, in addition to
        // passing it in the extras.
        Publication.setActiveRundate(publicationId, rundate);

        Bundle args = new Bundle();
        args.putString("com.quavazo.mynews360.PublicationId", publicationId);
        args.putString("com.quavazo.mynews360.Rundate", rundate);
        ActivityLauncher.launchWithBackstack(HomeActivity.this, EEditionPDFActivity.class, args);
    }

    private void showNoSubscriptionPopup() {
        OkayPopUpDialog popUp = OkayPopUpDialog.create(this);
        popUp.build("You do not have a subscription to this publication");
        popUp.show();
    }
}
