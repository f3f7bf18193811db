/*
 * Builds a compact full-width row for one story, showing a thumbnail when the story has media, its
 * headline and, when asked, a tappable category title. create returns null for a null story.
 * displayCategoryTitle must be called before inflate or update for the category strip to be
 * filled, because fill reads the flag each time it runs. getView inflates the row on its first
 * call, and update re-fills a row that is already inflated.
 */
package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavazo.mynews360.R;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.ImageSize;
import com.quavazo.mynews360.logic.SmartImageViewDl;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

public class AllTabSmallItem extends StoryItem
{
    protected Story _story;
	/**
	 * Set only by displayCategoryTitle, and nothing here sets it back to false.
	 */
	protected boolean _displayCategoryTitle;

    protected AllTabSmallItem(Dimensions dims)
    {
        super(dims);
    }

    @Override
    public int storiesConsumed()
    {
        return _story == null ? 0 : 1;
    }

    public static AllTabSmallItem create(Context context, Story story)
    {
        // The null check runs first, so no item is built for a missing story.
        if (story == null) {
            return null;
        }

        AllTabSmallItem item = new AllTabSmallItem(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        item._context = context;
        item._story = story;

        return item;
    }

    @Override public void inflate()
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(_context).inflate(
                        R.layout.category_alltab_small, null);
        // The root is inflated without a parent, so it usually has no layout params yet; they are
        // then created from _layoutDims, and existing params are updated instead.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(),
                            _layoutDims.getHeight());
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = _layoutDims.getWidth();
            layoutParams.height = _layoutDims.getHeight();
        }

        if (_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }

        fill(view);
        _inflated = view;
        if (_story != null) {
            // Attached after _inflated is assigned, so the base class binds the story click to the
            // stored view.
            super.addOnClickToInflated(BlockData.story(this._story));
        }
    }

	public void displayCategoryTitle() {
		_displayCategoryTitle = true;
	}

    private void fill(ViewGroup view)
    {
        // With no story, fill leaves every view exactly as the layout defines it.
        if (_story == null) {
            return;
        }

        SmartImageViewDl image = (SmartImageViewDl) view.findViewById(R.id.image);
        // Without media the image view keeps the visibility the layout gives it, because nothing
        // here hides it.
        if (_story.hasMedia()) {
            String url = _story.getMedia().get(0).getBitmapPath(ImageSize.SMALL_48);
            image.useMtsCrop(true);
            image.setUrl(url, true);
        }

        TextView storyTitle = (TextView) view.findViewById(R.id.storyTitle);
        storyTitle.setText(_story.getTitle());

		// When the flag is off, the strip keeps its visibility from the layout; when it is on, the
		// strip is made visible and gets a click handler.
		if (_displayCategoryTitle) {
			View navTitleWrapper =  view.findViewById(R.id.navTitleWrapper);
			TextView titleCatText = (TextView) view.findViewById(R.id.navTitle);
			titleCatText.setText(_story.getCategoryTitle());
			navTitleWrapper.setVisibility(View.VISIBLE);
			navTitleWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is tagged as a title click from this class, in the same BlockData
					// shape AllTabImageItem sends.
					BlockData data = BlockData.story(AllTabSmallItem.this._story);
					data.BlockType = AllTabSmallItem.class;
					data.ClickedItem = "title";
					if (_onClickListener != null) {
						_onClickListener.onClick(data);
					}
				}
			});
		}
    }

    public ViewGroup getView()
    {
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    /**
     * Re-applies the story data, including the category-title flag, to the existing view; before
     * inflation it does nothing.
     */
    public void update()
    {
        if (_inflated == null) {
            return;
        }

        fill(_inflated);
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
    }
}
