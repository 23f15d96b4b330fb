/*
 * Wraps the servlet SegmentedBar as the chart of BaseMDChart and passes its variables, axis and
 * legend styles and value hotspots through to it. Depth goes through the Chart type itself,
 * without the cast the other getters need.
 */
package com.ralnoro.servlet.beans.mddbtable;

import com.ralnoro.graphics.chart.AxisStyle;
import com.ralnoro.graphics.chart.LegendStyle;
import com.ralnoro.graphics.chart.Variable;
import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.servlet.beans.graphics.SegmentedBar;

/**
 * The segmented bar chart bean over a multidimensional table: roles 1 column, 2 row, 3 group,
 * 4 segment and 11 height.
 */
public abstract class BaseSegmentedBar extends BaseMDChart {
    public BaseSegmentedBar() {
        // Kind "bar" gives label keys like "MDChart.bar.4.txt"; by BaseMDChart's split at 10,
        // roles 1 to 4 are class variables (type 2) and 11 an analysis variable (type 1).
        super(new SegmentedBar(), "bar");
    }

    private SegmentedBar getBar() {
        // Holds only while graphObj is still the SegmentedBar made in the constructor; any other
        // chart set in the protected field makes this cast throw.
        return (SegmentedBar) graphObj;
    }

    public int getDepth() {
        return graphObj.getDepth();
    }

    /** DepthTypes.TWO_DIMENSION or THREE_DIMENSION. */
    public void setDepth(int depth) {
        // getByteStream serves the image last painted by directPaint, so a new depth shows only
        // after the next directPaint.
        graphObj.setDepth(depth);
    }

    public Variable getColumnVariable() {
        return getBar().getColumnVariable();
    }

    public Variable getRowVariable() {
        return getBar().getRowVariable();
    }

    public Variable getGroupVariable() {
        return getBar().getGroupVariable();
    }

    public Variable getSegmentVariable() {
        return getBar().getSegmentVariable();
    }

    public Variable getHeightVariable() {
        return getBar().getHeightVariable();
    }

    public AxisStyle getColumnAxisStyle() {
        return getBar().getColumnAxisStyle();
    }

    public AxisStyle getGroupAxisStyle() {
        return getBar().getGroupAxisStyle();
    }

    public AxisStyle getRowAxisStyle() {
        return getBar().getRowAxisStyle();
    }

    public AxisStyle getHeightAxisStyle() {
        return getBar().getHeightAxisStyle();
    }

    public LegendStyle getSegmentLegendStyle() {
        return getBar().getSegmentLegendStyle();
    }

    public Blob[] getColumnValueHotspots() {
        return getBar().getColumnValueHotspots();
    }

    public Blob[] getGroupValueHotspots() {
        return getBar().getGroupValueHotspots();
    }

    public Blob[] getSegmentValueHotspots() {
        return getBar().getSegmentValueHotspots();
    }

    public Blob[] getRowValueHotspots() {
        return getBar().getRowValueHotspots();
    }
}
