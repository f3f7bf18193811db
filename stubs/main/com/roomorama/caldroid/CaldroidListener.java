// Replacement for Caldroid's listener (com.roomorama:caldroid 3.0.x is built on the support library and cannot be
// used with AndroidX): told when the user picks a date in a CaldroidFragment.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /**
     * @param date the picked day, at midnight local time
     * @param view the day's cell
     */
    public abstract void onSelectDate(Date date, View view);
}
