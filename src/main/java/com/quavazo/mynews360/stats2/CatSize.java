/*
 * Works out pixel sizes for a stats table by putting each string into a sample TextView and
 * measuring it, which overwrites that view's text. calculateStatWidths records, for each stat in
 * the category, the widest data value, its abbreviation width and its name width, keyed by stat
 * Id. It also finds the roster name column's width and row height. Last, it runs
 * calculateUseWidths to pick each column's width and decide whether the row fits on screen.
 * forceFit can then shrink the roster column to the space left over. DATA_MAX_WIDTH is static and
 * reset on every call.
 */
package com.quavazo.mynews360.stats2;

import android.widget.TextView;

import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Utils;
import com.quavazo.mynews360.mtsapi.RosterStatMin;
import com.quavazo.mynews360.mtsapi.Stat;
import com.quavazo.mynews360.mtsapi.StatCategoryMin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CatSize implements Serializable {
    /**
     * Gap in pixels, 8 sp, placed on each side of every column and at the screen edges.
     */
    public static final int MARGIN = Device.getPxFromSp(8);
    /**
     * Upper bound on the roster column width, 40% of the screen width.
     */
    public static float DATA_MAX_WIDTH = Device.getScreenSize().getWidth() * 0.4f;

    public boolean FitsOnScreen;
    public int RosterUseWidth;
    public int RosterUseHeight;
    public HashMap<Long, StatSize> StatSizes = new HashMap<>();

    private int _totalDataWidth;
    private int _totalDataWidthAbbrev;

    /**
     * Private, so instances come only from calculateStatWidths.
     */
    private CatSize () {}

    public static CatSize calculateStatWidths(Iterable<RosterStatMin> data, StatCategoryMin category, String rosterHeader, TextView labelsTextView, TextView dataTextView)
    {
        // Passes dataTextView again as the roster name view, so last names are measured with the
        // data view's style.
        return calculateStatWidths(data, category, rosterHeader, labelsTextView, dataTextView, dataTextView, false);
    }

    public static CatSize calculateStatWidths(Iterable<RosterStatMin> data, StatCategoryMin category, String rosterHeader,
                                              TextView labelsTextView, TextView dataTextView, TextView rosternameTextView, boolean halfScreenMode)
    {
        // Recomputed on each call so the cap follows the current screen width.
        DATA_MAX_WIDTH = Device.getScreenSize().getWidth() * 0.4f;

        CatSize catSize = new CatSize();

        for (Stat stat : category.getStats()) {
            // With no rows, dataMax stays 0 and the column's DataWidth is 0.
            float dataMax = 0;
            for (RosterStatMin row : data) {
                String statString = row.getStatString(stat.Id);
                float textWidth = calculateTextViewWidth(statString, dataTextView);
                if (textWidth > dataMax) {
                    dataMax = textWidth;
                }
            }

            StatSize ss = new StatSize();
            // Rounds up so text is never clipped: a width of 41.2 becomes 42.
            ss.DataWidth = (int)Math.ceil(dataMax);
            float abbrWidth = calculateTextViewWidth(stat.Abbreviation, labelsTextView);
            ss.AbbrevWidth = (int)Math.ceil(abbrWidth);
            float nameWidth = calculateTextViewWidth(stat.Name, labelsTextView);
            ss.NameWidth = (int)Math.ceil(nameWidth);

            catSize.StatSizes.put(stat.Id, ss);
        }

        // Used as an out-parameter that receives the tallest roster row.
        AtomicInteger rosterRowHeight = new AtomicInteger(0);
        catSize.RosterUseWidth = calculateRosterDataWidth(data, rosterHeader, labelsTextView, dataTextView, rosternameTextView, rosterRowHeight);
        catSize.RosterUseHeight = rosterRowHeight.get();

        catSize.calculateUseWidths();

        return catSize;
    }

    public static float calculateTextViewWidth (String text, TextView textView)
    {
        return calculateTextViewWidth(text, textView, null);
    }

    public static float calculateTextViewWidth (String text, TextView textView, AtomicInteger height)
    {
        textView.setText(text);
        // A spec of 0 means UNSPECIFIED for both axes, so the view measures to the text's natural
        // size; 2 px are added to the width.
        textView.measure(0, 0);
        if (height != null) {
            // When Utils.isNEW(text) holds, the reported height is 0, so that line adds nothing to
            // the row height.
            if (Utils.isNEW(text)) {
                height.set(0);
            } else {
                height.set(textView.getMeasuredHeight());
            }
        }

        return textView.getMeasuredWidth() + 2;
    }

    private static int calculateRosterDataWidth(Iterable<RosterStatMin> data, String header,
                                                TextView headerText, TextView firstNameText, TextView lastNameText,
                                                AtomicInteger rosterRowHeight)
    {
        float headerWidth = calculateTextViewWidth(header, headerText);

        float maxWidth = 0;
        AtomicInteger lastNameHeight = new AtomicInteger(0);
        AtomicInteger firstNameHeight = new AtomicInteger(0);
        for (RosterStatMin row : data) {
            // A row's width is the wider of its last and first names.
            float width = calculateTextViewWidth(row.getLastNameForStats(), lastNameText, lastNameHeight);
            if (width > maxWidth) {
                maxWidth = width;
            }
            float firstNameWidth = calculateTextViewWidth(row.getFirstNameForStats(), firstNameText, firstNameHeight);
            if (firstNameWidth > width) {
                width = firstNameWidth;
            }
            if (width > maxWidth) {
                maxWidth = width;
            }
            // Last and first names are stacked in each row, so the row height is their sum; the
            // largest sum over all rows is kept.
            int totalHeight = lastNameHeight.get() + firstNameHeight.get();
            if (totalHeight > rosterRowHeight.get()) {
                rosterRowHeight.set(totalHeight);
            }
        }

        // The column is at least as wide as the header and at most DATA_MAX_WIDTH: header 120 and
        // names 90 give 120, while names of 500 against a cap of 400 give 400.
        maxWidth = Math.max(headerWidth, maxWidth);
        maxWidth = Math.min(maxWidth, DATA_MAX_WIDTH);
        maxWidth = (int)Math.ceil(maxWidth);

        return (int)maxWidth;
    }

    private void calculateUseWidths()
    {
        int screenWidth = Device.getScreenSize().getWidth();
        // Starts with one MARGIN for the left screen edge.
        int used = MARGIN;
        int nameWidth = RosterUseWidth;
        _totalDataWidth = 0;
        _totalDataWidthAbbrev = 0;
        for (long id : StatSizes.keySet()) {
            StatSize size = StatSizes.get(id);
            // Each column gets a MARGIN on both sides: DataWidth 30, NameWidth 80, AbbrevWidth 20
            // and MARGIN 16 add 112 to the full total and 62 to the abbreviated total.
            _totalDataWidth += Math.max(size.DataWidth, size.NameWidth) + MARGIN + MARGIN;
            _totalDataWidthAbbrev += Math.max(size.DataWidth, size.AbbrevWidth) + MARGIN + MARGIN;
        }

        for (long id : StatSizes.keySet()) {
            StatSize size = StatSizes.get(id);
            // Every column uses the abbreviated label; the row fits when the roster column, the
            // abbreviated columns and a margin at each end take no more than the screen width, as
            // forceFit leaves them.
            size.UseWidth = Math.max(size.DataWidth, size.AbbrevWidth);
            size.ColumnName = 0;
            // With screen 1080, MARGIN 16, roster 300 and abbreviated total 600, 16 + 300 + 600 +
            // 16 = 932, so the row fits.
            FitsOnScreen = used + nameWidth + _totalDataWidthAbbrev + MARGIN <= screenWidth;
        }
    }

    public void forceFit()
    {
        int screenWidth = Device.getScreenSize().getWidth();
        // The roster column takes the screen width left after the abbreviated columns and two edge
        // margins: 1080 - 600 - 32 = 448.
        this.RosterUseWidth = screenWidth - _totalDataWidthAbbrev;
        this.RosterUseWidth -= MARGIN + MARGIN;
    }
}
