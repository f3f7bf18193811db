package com.quavazo.mynews360.logic.PopUps;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with an OK button that closes it.
 */
public class OkayPopUpDialog {

    private final Activity _activity;
    private AlertDialog _dialog;

    private OkayPopUpDialog(Activity activity) {
        _activity = activity;
    }

    public static OkayPopUpDialog create(Activity activity) {
        return new OkayPopUpDialog(activity);
    }

    /**
     * Call this before show, since show uses _dialog.
     */
    public void build(String message) {
        _dialog = new AlertDialog.Builder(_activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Does nothing once the activity is finishing, since its window can no longer show a dialog. */
    public void show() {
        if (!_activity.isFinishing() && !_activity.isDestroyed()) {
            _dialog.show();
        }
    }
}
