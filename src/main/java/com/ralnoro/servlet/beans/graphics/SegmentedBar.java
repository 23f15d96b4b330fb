package com.ralnoro.servlet.beans.graphics;

/**
 * The segmented bar chart that the servlet segmented bar bean draws: the graph library's chart.
 */
public class SegmentedBar extends com.ralnoro.graphics.chart.SegmentedBar {
}
