package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavazo.mynews360.R;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.ImageSize;

/**
 * Slim phone story row: a square photo as tall as the row beside the title and date, with no
 * summary. A story without media shows the text alone.
 */
public class StorySquarePhotoSlim extends StoryRightPortraitMode
{
    protected StorySquarePhotoSlim(Dimensions dimensions)
    {
        super(dimensions);
    }

    /**
     * A null story gives null, so callers must check. The row fills the parent's width and wraps
     * its height.
     */
    public static StorySquarePhotoSlim create(Context context, Story story)
    {
        if (story == null) {
            return null;
        }

        StorySquarePhotoSlim block = new StorySquarePhotoSlim(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        block._context = context;
        block._story = story;
        return block;
    }

    @Override protected ImageSize imageSize()
    {
        return ImageSize.SMALL_48;
    }

    @Override protected void fill(ViewGroup view)
    {
        // Runs first: it sets the image's visibility and the by and date texts that the steps
        // below read.
        super.fill(view);

        View image = view.findViewById(R.id.image);
        // The photo is a square with the row's height as its side, e.g. 100 dip.
        int side = _layoutDims.getHeight();
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        // A hidden image (a story without media) keeps its layout, and so does a side of 0 or
        // less.
        if (image.getVisibility() == View.VISIBLE && side > 0 && imageParams != null) {
            imageParams.width = side;
            imageParams.height = side;
            // The shared layout splits the row by weight; a fixed square must not grow.
            if (imageParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) imageParams).weight = 0;
            }
            // Setting the params again makes the view lay itself out at the new size.
            image.setLayoutParams(imageParams);
        }

        // The slim row has room for the title and one date line only; the author, when known,
        // goes on the date line: "Name - date".
        ((TextView) view.findViewById(R.id.storyTitle)).setMaxLines(2);
        view.findViewById(R.id.storySummary).setVisibility(View.GONE);
        TextView by = (TextView) view.findViewById(R.id.storyBy);
        TextView date = (TextView) view.findViewById(R.id.storyDate);
        // Read before hiding the by line, since its visibility is what tells whether an author is
        // known.
        if (by.getVisibility() == View.VISIBLE) {
            date.setText(by.getText() + " - " + date.getText());
        }
        by.setVisibility(View.GONE);
    }
}
