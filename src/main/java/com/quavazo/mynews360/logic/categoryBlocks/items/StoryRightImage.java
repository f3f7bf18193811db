/*
 * Renders one story as a 500 by 250 dip block with an image from its first media entry, plus the
 * title, a summary of up to eight lines, the author, the date and markers. create returns null
 * when the story has no media, which is what lets fill call getMedia().get(0) without checks. The
 * image view receives two callbacks: a cache check that tries BitmapCache and then a disc-only
 * download, and a download that passes no options. getView inflates on its first call, update
 * re-fills, and setOnClickListener calls addOnClickToInflated again, as in the other story blocks.
 */
package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavazo.mynews360.R;
import com.quavazo.mynews360.api.Media;
import com.quavazo.mynews360.api.MyNews360Story;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.BitmapCache;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.ImageSize;
import com.quavazo.mynews360.logic.SmartImageView;
import com.quavazo.mynews360.logic.SmartImageViewDl;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

import java.lang.ref.SoftReference;

public class StoryRightImage extends StoryItem
{
    protected Story _story;

    protected StoryRightImage(Dimensions dimensions)
    {
        super(dimensions);
    }

    @Override public int storiesConsumed()
    {
        return _story == null ? 0 : 1;
    }

    public static StoryRightImage create(Context context, Story story)
    {
        // Stories with null or empty media are rejected because fill reads the first media entry
        // without checking.
        if (story == null || story.getMedia() == null || story.getMedia().size() == 0) {
            return null;
        }

        // Device converts 500 dip for the width and 250 dip for the height into pixels.
        StoryRightImage block = new StoryRightImage(new Dimensions(Device.getDIPInt(500), Device.getDIPInt(250)));
        block._context = context;
        block._story = story;
        return block;
    }

    @Override public void inflate()
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(_context).inflate(
                        R.layout.category_block_story_right_of_image, null);
        // Inflated without a parent, so the params are usually null and are created here from the
        // fixed dimensions.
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
        // Attached after _inflated is set, so the base class has the stored view to bind the story
        // click to.
        super.addOnClickToInflated(BlockData.story(this._story));
    }

    private void fill(ViewGroup view)
    {
        // Declared final so the anonymous callbacks below can capture them.
        final Media media = _story.getMedia().get(0);
        final ImageSize size = ImageSize.MEDIUM_96;

        SmartImageViewDl image = (SmartImageViewDl) view.findViewById(R.id.image);
        image.setInterfaces(new SmartImageViewDl.iCheckCache() {
            @Override public Bitmap checkCache()
            {
                // The cache key is the media id as a string together with the size, and a soft
                // reference that has already been cleared counts as a miss.
                SoftReference<Bitmap> bitmapReference = BitmapCache.getBitmap(String.valueOf(media.getId()), size);
                Bitmap bitmap = bitmapReference == null ? null : bitmapReference.get();
                if (bitmap == null) {
                    // On a memory miss it tries downloadAsBitmap with disc-only options, which may
                    // still return null.
                    bitmap = media.downloadAsBitmap(size.toInt(), DownloadOptions.discOnly());
                }
                return bitmap;
            }
        }, new SmartImageViewDl.iDownload()
        {
            @Override public Bitmap download()
            {
                // The download callback uses the same size but passes null options instead of
                // disc-only ones.
                return media.downloadAsBitmap(size.toInt(), null);
            }
        }, true);

        TextView title = (TextView) view.findViewById(R.id.storyTitle);
        TextView by = (TextView) view.findViewById(R.id.storyBy);
        TextView date = (TextView) view.findViewById(R.id.storyDate);
        TextView summary = (TextView) view.findViewById(R.id.storySummary);
        View breaking = view.findViewById(R.id.breakingNewsMark);
        SmartImageView cornerMark = (SmartImageView) view.findViewById(R.id.cornerMark);

        title.setText(_story.getTitle());

        // The summary is capped at eight lines, compared with six in StoryNoImage.
        summary.setMaxLines(8);
        summary.setText(_story.getSummary());

        if (_story instanceof MyNews360Story) {
            breaking.setVisibility(((MyNews360Story) _story).shouldBeMarkedAsBreaking()
                            ? View.VISIBLE
                            : View.GONE);
        } else {
            breaking.setVisibility(View.GONE);
        }

		// Runs after the breaking check, so a source link forces the marker visible and switches
		// the corner mark to the globe drawable.
		if (_story.hasSourceLink()) {
			cornerMark.setImageResource(R.drawable.half_globe_green);
			breaking.setVisibility(View.VISIBLE);
		}

		if (_story instanceof MyNews360Story) {
			MyNews360Story myNews360Story = (MyNews360Story)_story;

			// The author name is shown only when both the author info and its name are non-null;
			// otherwise the view is set to GONE.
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

    /**
     * Re-fills an inflated view, which also sets the image callbacks again; before inflation it
     * does nothing.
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
