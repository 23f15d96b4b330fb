/*
 * Wraps a Pie as the chart of BaseMDChart, under the bundle kind "pie", and passes each getter
 * straight to the pie, so role labels come from keys such as "MDChart.pie.13.txt".
 */
package com.ralnoro.servlet.beans.mddbtable;

import com.ralnoro.graphics.chart.LegendStyle;
import com.ralnoro.graphics.chart.Pie;
import com.ralnoro.graphics.chart.Variable;
import com.ralnoro.graphics.util.visualize.Blob;

/**
 * The pie chart bean over a multidimensional table: roles 1 sector, 13 weight and 14 height.
 */
public abstract class BasePie extends BaseMDChart {
    public BasePie() {
        super(new Pie(), "pie");
    }

    /**
     * The cast holds only while graphObj is still the Pie made in the constructor; graphObj is
     * protected, so setting another chart there makes every getter here throw ClassCastException.
     */
    private Pie getPie() {
        return (Pie) graphObj;
    }

    public Variable getSectorVariable() {
        return getPie().getSectorVariable();
    }

    public Variable getWeightVariable() {
        return getPie().getWeightVariable();
    }

    public Variable getHeightVariable() {
        return getPie().getHeightVariable();
    }

    public LegendStyle getSectorLegendStyle() {
        return getPie().getSectorLegendStyle();
    }

    public Blob[] getSectorValueHotspots() {
        return getPie().getSectorValueHotspots();
    }
}
