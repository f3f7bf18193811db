package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quavazo.mynews360.logic.Ad;
import com.quavazo.mynews360.logic.AdSettings;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

/**
 * Ad cell: a DFP banner from the tablet stories ad settings, centred in the cell. Without an ad
 * configured the cell stays empty. It consumes no story.
 */
public class StoryAd extends StoryItem
{
    public StoryAd(Context context)
    {
        // The cell wraps its content until setLayoutDims gives it a size or a weight.
        super(new Dimensions(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _context = context;
    }

    @Override public int storiesConsumed()
    {
        return 0;
    }

    @Override public void inflate()
    {
        LinearLayout view = new LinearLayout(_context);
        view.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight());
        if (_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }
        view.setLayoutParams(layoutParams);

        // A null result leaves the cell as an empty, centred layout.
        Ad ad = AdSettings.getTabletStoriesInterstitial(null);
        if (ad != null) {
            PublisherAdView adView = new PublisherAdView(_context);
            adView.setAdUnitId(ad.getUnitId());
            adView.setAdSizes(ad.getSize());
            // The load starts at inflate, so the ad is requested as soon as getView first runs,
            // whether or not the cell is shown yet.
            adView.loadAd(ad.getRequest());
            view.addView(adView);
        }

        _inflated = view;
    }

    public ViewGroup getView()
    {
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    /**
     * The ad view refreshes itself; there is no story to refill.
     */
    public void update()
    {
    }
}
