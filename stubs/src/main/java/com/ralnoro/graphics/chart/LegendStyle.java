/*
 * Stand-in: stands in for the graph library's legend style.
 */
package com.ralnoro.graphics.chart;

/**
 * The text styles of a legend: its title (the variable's label) and its entries.
 */
public class LegendStyle extends AxisStyle
{
}
