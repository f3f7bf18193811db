// Replacement for Caldroid's calendar (com.roomorama:caldroid 3.0.x is built on the support library and cannot be
// used with AndroidX): a dialog fragment showing one month of days, with arrows to the previous and the next
// month; tapping an enabled day tells the listener.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaldroidFragment extends DialogFragment {

    /** Argument key of the month shown, 1 (January) to 12. */
    public static final String MONTH = "month";
    /** Argument key of the year shown. */
    public static final String YEAR = "year";

    private CaldroidListener caldroidListener;
    /** The first day of the month shown, at midnight. */
    private Calendar month;
    private TextView title;
    private LinearLayout grid;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /**
     * Whether the day can be picked. Every day can; a subclass narrows this.
     */
    protected boolean isDateEnabled(Date date) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        // First day of the month from the arguments (the current month without them), at midnight.
        month = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.YEAR, args.getInt(YEAR, month.get(Calendar.YEAR)));
            month.set(Calendar.MONTH, args.getInt(MONTH, month.get(Calendar.MONTH) + 1) - 1);
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        // The month's name between the arrows to the previous and the next month.
        LinearLayout header = new LinearLayout(context);
        header.setPadding(0, 0, 0, padding);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        header.addView(arrow(context, "<", -1), new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(arrow(context, ">", 1), new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(header);

        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid);
        drawMonth();
        return root;
    }

    private TextView arrow(Context context, String text, final int months) {
        TextView arrow = cell(context, text);
        arrow.setTextSize(18);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, months);
                drawMonth();
            }
        });
        return arrow;
    }

    /** Draws the shown month's name and its days. */
    private void drawMonth() {
        Context context = requireContext();
        float density = getResources().getDisplayMetrics().density;
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();

        // Cells in week order: weekday names, blanks before the 1st, then one cell per day.
        List<View> cells = new ArrayList<View>();
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDayOfWeek = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = cell(context, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            cells.add(name);
        }
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            cells.add(cell(context, ""));
        }
        Calendar day = (Calendar) month.clone();
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            cells.add(dayCell(context, day.getTime(), day.get(Calendar.DAY_OF_MONTH)));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            row.addView(cells.get(i), new LinearLayout.LayoutParams(0, (int) (40 * density), 1f));
        }
    }

    private TextView cell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    private TextView dayCell(Context context, final Date date, int dayOfMonth) {
        TextView cell = cell(context, String.valueOf(dayOfMonth));
        boolean enabled = isDateEnabled(date);
        cell.setEnabled(enabled);
        cell.setAlpha(enabled ? 1f : 0.3f);
        if (enabled) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (caldroidListener != null) {
                        caldroidListener.onSelectDate(date, v);
                    }
                    if (getShowsDialog()) {
                        dismiss();
                    }
                }
            });
        }
        return cell;
    }
}
