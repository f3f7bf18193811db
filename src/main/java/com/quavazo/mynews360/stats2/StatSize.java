package com.quavazo.mynews360.stats2;

import java.io.Serializable;

/**
 * Measured widths of one stat column, in pixels, as CatSize computes them. UseWidth is the width
 * the column is laid out with; ColumnName tells which label it shows (0 = the abbreviation).
 */
public class StatSize implements Serializable {
    /**
     * Serializable, so renaming a field changes its serialized form.
     */
    public int DataWidth;
    public int AbbrevWidth;
    public int NameWidth;
    public int UseWidth;
    public int ColumnName;
}
