/*
 * Renders one story as a fixed 250 by 250 dip text block with its title, up to six summary lines,
 * an optional author, the post date and markers. For a MyNews360Story the breaking marker follows
 * shouldBeMarkedAsBreaking, but any story with a source link forces the marker visible and sets
 * the corner mark to a globe drawable. getView inflates on its first call and update re-fills the
 * view. setOnClickListener stores the listener and then calls addOnClickToInflated again.
 */
package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavazo.mynews360.R;
import com.quavazo.mynews360.api.MyNews360Story;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.SmartImageView;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

public class StoryNoImage extends StoryItem
{
    protected Story _story;

    protected StoryNoImage(Dimensions dims)
    {
        super(dims);
    }

    public static StoryNoImage create(Context context, Story story)
    {
        if (story == null) {
            return null;
        }

        // Device converts 250 dip to pixels for both the width and the height.
        StoryNoImage block = new StoryNoImage(new Dimensions(Device.getDIPInt(250), Device.getDIPInt(250)));
        block._context = context;
        block._story = story;
        return block;
    }

    @Override public int storiesConsumed()
    {
        return _story == null ? 0 : 1;
    }

    @Override public void inflate()
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(_context).inflate(R.layout.category_block_story_no_image, null);
        // Inflated without a parent, so the params are normally created here from the fixed 250
        // dip dimensions.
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
        // Called after _inflated is set, so the base class has a view to bind the story click to.
        super.addOnClickToInflated(BlockData.story(this._story));
    }

    private void fill(ViewGroup view)
    {
        TextView title = (TextView) view.findViewById(R.id.storyTitle);
        TextView by = (TextView) view.findViewById(R.id.storyBy);
        TextView date = (TextView) view.findViewById(R.id.storyDate);
        TextView summary = (TextView) view.findViewById(R.id.storySummary);
        View breaking = view.findViewById(R.id.breakingNewsMark);
        SmartImageView cornerMark = (SmartImageView) view.findViewById(R.id.cornerMark);

        title.setText(_story.getTitle());

        // The summary is capped at six lines, while StoryRightImage allows eight.
        summary.setMaxLines(6);
        summary.setText(_story.getSummary());

        if (_story instanceof MyNews360Story) {
            breaking.setVisibility(((MyNews360Story) _story).shouldBeMarkedAsBreaking()
                            ? View.VISIBLE
                            : View.GONE);
        } else {
            breaking.setVisibility(View.GONE);
        }

		// This runs after the breaking check, so a source link makes the marker visible even when
		// shouldBeMarkedAsBreaking is false or the story is not a MyNews360Story.
		if (_story.hasSourceLink()) {
			cornerMark.setImageResource(R.drawable.half_globe_green);
			breaking.setVisibility(View.VISIBLE);
		}

		if (_story instanceof MyNews360Story) {
			MyNews360Story myNews360Story = (MyNews360Story)_story;
			// The author line appears only for a MyNews360Story whose author info and name are
			// both non-null; in every other case the view is set to GONE.
			if (myNews360Story.getAuthorInfo() != null && myNews360Story.getAuthorInfo().getName() != null) {
				by.setText(myNews360Story.getAuthorInfo().getName());
				by.setVisibility(View.VISIBLE);
			} else {
				by.setVisibility(View.GONE);
			}
		} else {
			by.setVisibility(View.GONE);
		}

        // The story formats its own post date using this pattern.
        date.setText(_story.getPostDate("MMM d, yyy h:mm a"));
    }

    public ViewGroup getView()
    {
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    public void update()
    {
        if (_inflated == null) {
            return;
        }

        fill(_inflated);
    }

    /**
     * After StoryItem stores the listener, addOnClickToInflated is called again with freshly built
     * story data.
     */
    @Override public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
        super.addOnClickToInflated(BlockData.story(this._story));
    }
}
