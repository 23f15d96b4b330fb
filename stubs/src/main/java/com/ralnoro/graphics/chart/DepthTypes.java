/*
 * Stand-in: stands in for the graph library's depth types.
 */
package com.ralnoro.graphics.chart;

/**
 * Flat charts, or charts drawn with depth.
 */
public interface DepthTypes
{
	int TWO_DIMENSION = 2;
	int THREE_DIMENSION = 3;
}
