package com.quavazo.mynews360.logic.PopUps;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message, shown while something loads. Call build once, then show and hide as often as needed.
 */
public class LoadingPopUpDialog {

    private final Activity _activity;
    private ProgressDialog _dialog;

    private LoadingPopUpDialog(Activity activity) {
        _activity = activity;
    }

    public static LoadingPopUpDialog create(Activity activity) {
        return new LoadingPopUpDialog(activity);
    }

    /**
     * Call this before show or hide, since both use _dialog. Each call makes a new dialog and
     * leaves any earlier one as it was.
     */
    public void build(String message) {
        _dialog = new ProgressDialog(_activity);
        _dialog.setMessage(message);
        _dialog.setIndeterminate(true);
        // Only touches outside are ignored; Back can still cancel the dialog.
        _dialog.setCanceledOnTouchOutside(false);
    }

    /** Does nothing once the activity is finishing, since its window can no longer show a dialog. */
    public void show() {
        if (!_activity.isFinishing() && !_activity.isDestroyed()) {
            _dialog.show();
        }
    }

    public void hide() {
        // Hiding a dialog that is not showing does nothing.
        if (_dialog.isShowing()) {
            _dialog.dismiss();
        }
    }
}
