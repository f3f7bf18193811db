/*
 * Renders one full-width story block with its title, summary, date line and markers, choosing
 * between a layout with an image slot and one without, based on hasMedia. When the image view is
 * present and there is media, it shows the first media entry at MEDIUM_96 with top cropping, and
 * its height is capped at the layout width. The breaking and source-link markers follow the same
 * rules as the other story blocks, and the author name, if there is one, is put in front of the
 * date. getView inflates the view on its first call, update re-fills it, and setOnClickListener
 * calls addOnClickToInflated again after storing the listener.
 */
package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavazo.mynews360.R;
import com.quavazo.mynews360.api.Media;
import com.quavazo.mynews360.api.MyNews360Story;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.ImageSize;
import com.quavazo.mynews360.logic.SmartImageView;
import com.quavazo.mynews360.logic.SmartImageViewDl;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

public class StoryOnImage extends StoryItem
{
    protected Story _story;

    protected StoryOnImage(Dimensions dimensions)
    {
        super(dimensions);
    }

    @Override public int storiesConsumed()
    {
        return _story == null ? 0 : 1;
    }

    public static StoryOnImage create(Context context, Story story)
    {
        if (story == null) {
            return null;
        }

        // Width matches the parent and height wraps its content; inflate copies these values into
        // the layout params.
        StoryOnImage block = new StoryOnImage(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        block._context = context;
        block._story = story;
        return block;
    }

    @Override public void inflate()
    {
        LayoutInflater inflater = LayoutInflater.from(_context);

        ViewGroup view;
        // The layout is chosen only here, so a later update reuses it even if the story's media
        // has changed.
        if (_story.hasMedia()) {
            view = (ViewGroup) inflater
                            .inflate(R.layout.category_block_story_on_image, null);
        } else {
            view = (ViewGroup) inflater
                            .inflate(R.layout.category_block_story_on_image_no_media, null);
        }
        // The parentless inflate usually leaves the params null, so they are created from
        // _layoutDims; existing params are updated instead.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight());
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = _layoutDims.getWidth();
            layoutParams.height = _layoutDims.getHeight();
        }

        if(_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }

        fill(view);
        _inflated = view;
        // Attached after _inflated is set, so the base class binds the story click to the stored
        // view.
        super.addOnClickToInflated(BlockData.story(this._story));
    }

    private void fill(ViewGroup view)
    {
        SmartImageViewDl image = (SmartImageViewDl) view.findViewById(R.id.image);
        // findViewById can return null when the chosen layout has no image view, and in that case
        // fill skips the image step.
        if (image != null) {
            // Null or empty media hides the image view instead of loading anything.
            if (_story.getMedia() == null || _story.getMedia().size() <= 0) {
                image.setVisibility(View.GONE);
            } else {
                Media media = _story.getMedia().get(0);
                ImageSize theSize = ImageSize.MEDIUM_96;
                image.useTopCrop(true);
                image.setVisibility(View.VISIBLE);
                // The image height is capped at the width stored in _layoutDims.
                image.setMaxHeight(_layoutDims.getWidth());
                image.setUrl(media.getBitmapPath(theSize), true);
            }
        }

        TextView title = (TextView) view.findViewById(R.id.storyTitle);
        TextView date = (TextView) view.findViewById(R.id.storyDate);
        TextView summary = (TextView) view.findViewById(R.id.storySummary);
        View breaking = view.findViewById(R.id.breakingNewsMark);
        SmartImageView cornerMark = (SmartImageView) view.findViewById(R.id.cornerMark);

        title.setText(_story.getTitle());

        summary.setText(_story.getSummary());

        if (_story instanceof MyNews360Story) {
            breaking.setVisibility(((MyNews360Story) _story).shouldBeMarkedAsBreaking() ? View.VISIBLE : View.GONE);
        } else {
            breaking.setVisibility(View.GONE);
        }

		// Runs after the breaking check, so a source link forces the marker visible and sets the
		// globe corner mark.
		if (_story.hasSourceLink()) {
			cornerMark.setImageResource(R.drawable.half_globe_green);
			breaking.setVisibility(View.VISIBLE);
		}

		// Builds the author prefix; for example, an author name N gives "N - " followed by the
		// formatted date, and with no author the date is shown alone.
		String postedBy = "";
		if (_story instanceof MyNews360Story) {
			MyNews360Story myNews360Story = (MyNews360Story)_story;
			if (myNews360Story.getAuthorInfo() != null && myNews360Story.getAuthorInfo().getName() != null) {
				postedBy = myNews360Story.getAuthorInfo().getName() + " - ";
			}
		}

        date.setText(postedBy + _story.getPostDate("MMM d, yyy h:mm a"));
    }

    public ViewGroup getView()
    {
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    /**
     * Re-fills the view that is already inflated; before inflation it does nothing.
     */
    public void update()
    {
        if (_inflated == null) {
            return;
        }

        fill(_inflated);
    }

    @Override public void setOnClickListener(OnClickListener l)
    {
        // After StoryItem stores the listener, addOnClickToInflated is called again with freshly
        // built story data.
        super.setOnClickListener(l);
        super.addOnClickToInflated(BlockData.story(this._story));
    }
}
