/*
 * Builds a full-width row for one story in the all-tab list, showing an optional thumbnail with a
 * 4:3 height, the story's category title and its headline. create pairs the item with a context
 * and a story. getView inflates the row on its first call, and update re-fills a row that is
 * already inflated. Taps on the category strip report a BlockData marked as a title click. Taps on
 * the item body open the story's source link in an external viewer when it has one, and otherwise
 * report the plain story data to the listener set through StoryItem.
 */
package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class AllTabImageItem extends StoryItem
{
    /**
     * The single story shown here; storiesConsumed returns 1 while it is set and 0 otherwise.
     */
    protected Story _story;
    /**
     * The body and category-strip wrappers are looked up in fill, and their click handlers are set
     * again each time fill runs.
     */
    protected ViewGroup _itemWrapper;
    protected ViewGroup _naveTitleWrapper;

    protected AllTabImageItem(Dimensions dims)
    {
        super(dims);
    }

    @Override
    public int storiesConsumed()
    {
        return _story == null ? 0 : 1;
    }

    public static AllTabImageItem create(Context context, Story story)
    {
        // Width matches the parent and height wraps its content; inflate copies these values into
        // the layout params.
        AllTabImageItem item = new AllTabImageItem(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        item._context = context;

        // A null story gives no item, so callers must check the result for null.
        if (story == null) {
            return null;
        }

        item._story = story;
        return item;
    }

    @Override public void inflate()
    {
        // Inflating with no parent leaves the root without layout params, so they are normally
        // built from _layoutDims below; if params already exist, they are updated in place.
        ViewGroup view = (ViewGroup) LayoutInflater.from(_context).inflate(
                        R.layout.category_alltab_first, null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(),
                            _layoutDims.getHeight());
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = _layoutDims.getWidth();
            layoutParams.height = _layoutDims.getHeight();
        }

        // The weight is set only when StoryItem has flagged weighted layout for this item.
        if (_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }

        // fill runs before _inflated is assigned, and only then does the base class attach its
        // story click to the stored view.
        fill(view);
        _inflated = view;
        if (_story != null) {
            super.addOnClickToInflated(BlockData.story(this._story));
        }
    }

    private void fill(ViewGroup view)
    {

        SmartImageViewDl image = (SmartImageViewDl) view.findViewById(R.id.image);

        // Thumbnail image
        if (_story != null) {
            // A story with null or empty media hides the image view entirely instead of leaving an
            // empty slot.
            if (_story.getMedia() == null || _story.getMedia().size() == 0) {
                image.setVisibility(View.GONE);
            } else {
                // The first media entry supplies the thumbnail, at the SMALL_48 size.
                String url = _story.getMedia().get(0).getBitmapPath(ImageSize.SMALL_48);
                image.useMtsCrop(true);
                image.setVisibility(View.VISIBLE);
                // The height is the width divided by 4/3, which gives a 4:3 frame; for example, a
                // width of 480 gives (int)(480 / 1.333…) = 360.
                image.setHeight((int)(_layoutDims.getWidth()/ (4f/3f)));
                image.setUrl(url, true);
            }
        } else {
            image.setVisibility(View.GONE);
        }

        TextView titleCatText = (TextView) view.findViewById(R.id.navTitle);
        titleCatText.setText(_story.getCategoryTitle());

        TextView storyTitle = (TextView) view.findViewById(R.id.storyTitle);
        storyTitle.setText(_story.getTitle());

        this._naveTitleWrapper = (ViewGroup) view.findViewById(R.id.navTitleWrapper);
        // The category strip sends a BlockData tagged with this class and with ClickedItem
        // "title", so the listener can tell it apart from a body tap.
        _naveTitleWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockData data = BlockData.story(AllTabImageItem.this._story);
                data.BlockType = AllTabImageItem.class;
                data.ClickedItem = "title";
                if (_onClickListener != null) {
                    _onClickListener.onClick(data);
                }
            }
        });


        this._itemWrapper = (ViewGroup) view.findViewById(R.id.itemWrapper);
        _itemWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Body taps do nothing until a listener is set, even when the story has a source
                // link.
                if (_onClickListener != null) {

                    // A story with a source link opens it through an ACTION_VIEW intent and skips
                    // the listener.
                    if(_story != null && _story.hasSourceLink()) {
                        Intent viewSourceLink = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(_story.getSourceLink()));

                        AllTabImageItem.this._context.startActivity(viewSourceLink);
                    } else {
                        _onClickListener.onClick(BlockData.story(AllTabImageItem.this._story));
                    }

                }
            }
        });

    }

    /**
     * Inflates on the first call, then returns the same view on later calls.
     */
    public ViewGroup getView()
    {
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    /**
     * Before the first getView or inflate there is no view to fill, so update does nothing.
     */
    public void update()
    {
        if (_inflated == null) {
            return;
        }

        fill(_inflated);
    }

    /**
     * Only delegates to StoryItem and does not call addOnClickToInflated again.
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
    }
}
