/*
 * Stand-in: stands in for the graph library's data tip styles.
 */
package com.ralnoro.graphics.chart;

/**
 * Whether a chart's hotspots carry data tips.
 */
public interface DataTipStyles
{
	int NONE = 0;
	int STANDARD = 1;
}
