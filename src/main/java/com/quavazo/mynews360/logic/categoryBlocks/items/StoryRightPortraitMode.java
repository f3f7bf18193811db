/*
 * A phone list row for one story: create wraps a non-null story, and inflate loads the row layout,
 * sizes it from _layoutDims, fills it and wires its click. fill sets the image, title, summary,
 * breaking mark, byline and date from the story; update runs it again on the already inflated
 * view. Clicks report a BlockData carrying the story, and the click is wired again whenever the
 * listener changes, so the order of inflate and setOnClickListener does not matter.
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
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.ImageSize;
import com.quavazo.mynews360.logic.SmartImageView;
import com.quavazo.mynews360.logic.SmartImageViewDl;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

/**
 * Phone story row in portrait mode: the text beside the story's first image, full width and as
 * tall as its content. Unlike StoryRightImage it also takes stories without media, which show the
 * text alone.
 */
public class StoryRightPortraitMode extends StoryItem
{
    protected Story _story;

    protected StoryRightPortraitMode(Dimensions dimensions)
    {
        super(dimensions);
    }

    @Override public int storiesConsumed()
    {
        // One story once create has set it; a subclass built straight from the protected
        // constructor reports zero.
        return _story == null ? 0 : 1;
    }

    public static StoryRightPortraitMode create(Context context, Story story)
    {
        if (story == null) {
            // Callers must handle a null item for a null story.
            return null;
        }

        StoryRightPortraitMode block = new StoryRightPortraitMode(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        block._context = context;
        block._story = story;
        return block;
    }

    @Override public void inflate()
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(_context).inflate(
                        R.layout.category_block_story_right_of_image, null);
        // The layout is inflated with no parent, so it may carry no layout params; new ones are
        // then built from _layoutDims, otherwise the existing ones are resized.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight());
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = _layoutDims.getWidth();
            layoutParams.height = _layoutDims.getHeight();
        }

        // Set only through the two-argument setLayoutDims; the one-argument form clears the flag.
        if(_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }

        fill(view);
        _inflated = view;
        // Must come after _inflated is assigned, since addOnClickToInflated does nothing while it
        // is null.
        super.addOnClickToInflated(BlockData.story(this._story));
    }

    protected void fill(ViewGroup view)
    {
        SmartImageViewDl image = (SmartImageViewDl) view.findViewById(R.id.image);
        // Only the first media item is shown; with none the image view is hidden.
        if (_story.getMedia() == null || _story.getMedia().size() == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setUrl(_story.getMedia().get(0).getBitmapPath(imageSize()), true);
        }

        TextView title = (TextView) view.findViewById(R.id.storyTitle);
        TextView by = (TextView) view.findViewById(R.id.storyBy);
        TextView date = (TextView) view.findViewById(R.id.storyDate);
        TextView summary = (TextView) view.findViewById(R.id.storySummary);
        View breaking = view.findViewById(R.id.breakingNewsMark);
        SmartImageView cornerMark = (SmartImageView) view.findViewById(R.id.cornerMark);

        title.setText(_story.getTitle());

        // A phone row is narrower than the tablet block, so fewer summary lines are shown.
        summary.setMaxLines(4);
        summary.setText(_story.getSummary());

        // The visibility is set on every fill, because update reuses the same view.
        if (_story instanceof MyNews360Story) {
            breaking.setVisibility(((MyNews360Story) _story).shouldBeMarkedAsBreaking()
                            ? View.VISIBLE
                            : View.GONE);
        } else {
            breaking.setVisibility(View.GONE);
        }

        // As in the other story items, a source link shows the globe mark over the breaking result.
        if (_story.hasSourceLink()) {
            // This runs after the breaking check, so a story with a source link shows the mark
            // even when it is not breaking.
            cornerMark.setImageResource(R.drawable.half_globe_green);
            breaking.setVisibility(View.VISIBLE);
        }

        if (_story instanceof MyNews360Story) {
            MyNews360Story myNews360Story = (MyNews360Story)_story;
            // The byline is hidden when the author or the author's name is missing.
            if (myNews360Story.getAuthorInfo() != null && myNews360Story.getAuthorInfo().getName() != null) {
                by.setText(myNews360Story.getAuthorInfo().getName());
                by.setVisibility(View.VISIBLE);
            } else {
                by.setVisibility(View.GONE);
            }
        } else {
            by.setVisibility(View.GONE);
        }

        date.setText(_story.getPostDate("MMM d, yyy h:mm a"));
    }

    /**
     * Subclasses can override this to load a different image size.
     */
    protected ImageSize imageSize()
    {
        return ImageSize.MEDIUM_96;
    }

    public ViewGroup getView()
    {
        if (_inflated == null) {
            // Inflated on first request, so getView can be called before any explicit inflate.
            inflate();
        }

        return _inflated;
    }

    public void update()
    {
        if (_inflated == null) {
            // Before inflation there is nothing to refresh; the first getView fills the row.
            return;
        }

        fill(_inflated);
    }

    @Override public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
        // Wires the click again with the new listener; before inflation this does nothing and
        // inflate wires it later.
        super.addOnClickToInflated(BlockData.story(this._story));
    }
}
