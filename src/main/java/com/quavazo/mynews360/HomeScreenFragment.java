package com.quavazo.mynews360;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavazo.mynews360.logic.GTracker;
import com.quavazo.mynews360.logic.Tracking;

/**
 * Base of every home screen block. The host activity receives the block clicks, and the builder
 * sizes and places the blocks (one or two per row) before they are added.
 */
public abstract class HomeScreenFragment extends Fragment {

    /**
     * Implemented by the activities hosting home screen blocks.
     */
    public interface OnBlockClickedListener {
        void onBlockClicked(Bundle data);

        /**
         * These defaults do nothing, so a host implements only the clicks its blocks send.
         */
        default void onWeatherBlockClicked(boolean isWeatherBlockEnabled) {
        }

        default void onEEditionBlockClicked(String publicationId, String rundate) {
        }
    }

    /**
     * This is null while detached, or when the host does not implement the listener, so users of
     * getListener must check for null.
     */
    private OnBlockClickedListener _listener = null;
    private int _numberOfColumns = 1;
    private boolean _setLeftMargin = false;

    public HomeScreenFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener leave it null, and clicks are then ignored.
        if (context instanceof OnBlockClickedListener) {
            _listener = (OnBlockClickedListener) context;
        } else {
            _listener = null;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a detached block neither holds on to nor calls into its old activity.
        _listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The second block of a row is spaced from the first by the block spacing.
        if (_setLeftMargin) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only layout params that carry margins get the spacing; any other kind is left as it
            // is.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin =
                        (int) getResources().getDimension(R.dimen.home_screen_block_spacing);
                // The params are set back so the parent lays the view out again with the new
                // margin.
                view.setLayoutParams(params);
            }
        }
    }

    public OnBlockClickedListener getListener() {
        return _listener;
    }

    public int getNumberOfColumns() {
        return _numberOfColumns;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        _numberOfColumns = numberOfColumns;
    }

    public void setSetLeftMargin(boolean setLeftMargin) {
        _setLeftMargin = setLeftMargin;
    }

    /**
     * Rewrites the size arguments the blocks read in onCreateView, so it must be called before the
     * fragment's view is created.
     */
    public void setSize(int height, int width) {
        Bundle args = getArguments();
        // Arguments are created only when none exist, so arguments already set are kept alongside
        // the size.
        if (args == null) {
            args = new Bundle();
            args.putInt(HomeScreenFragmentKt.ARG_HEIGHT, height);
            args.putInt(HomeScreenFragmentKt.ARG_WIDTH, width);
            setArguments(args);
        } else {
            args.putInt(HomeScreenFragmentKt.ARG_HEIGHT, height);
            args.putInt(HomeScreenFragmentKt.ARG_WIDTH, width);
        }
    }

    /**
     * Blocks are tracked as part of the home screen, named by their class.
     */
    public GTracker getTrackingName() {
        // Each subclass is reported under its own class name, e.g. a BlockFragment as HOME with
        // "BlockFragment".
        return GTracker.for360(Tracking.Name360.HOME, getClass().getSimpleName());
    }
}
