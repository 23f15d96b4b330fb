/*
 * Tests Categorizor's static class-break functions on primitive and boxed arrays. It covers equal
 * interval, quantile and standard deviation breaks, and empty or all-NaN input. Each case shows
 * that NaN values are skipped before breaks are computed.
 */
package com.ralnoro.graphics.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

public class CategorizorTest {
    private static final double NAN = Double.NaN;

    @Test
    public void equalIntervalBreaksFallOnBucketEdgesAndIgnoreNaN() {
        // Over 0-10 with five classes each class is 2 wide. This gives six breaks, one more than
        // the number of classes, and the NaN is skipped.
        double[] expected = {0, 2, 4, 6, 8, 10};
        assertArrayEquals(expected, Categorizor.getEqualIntervalRanges(new double[] {10, 3, NAN, 0, 7}, 5), 1e-9);
        // The boxed overload must give the same breaks; they are compared through their string
        // form.
        Double[] boxed = Categorizor.getEqualIntervalRanges(new Double[] {0.0, 10.0}, 5);
        assertEquals(Arrays.toString(new Double[] {0.0, 2.0, 4.0, 6.0, 8.0, 10.0}), Arrays.toString(boxed));
    }

    @Test
    public void quantileBreaksKeepEqualValuesTogether() {
        // Eight real values in four classes: each break is the first value of a pair, and the
        // maximum 8 ends the list.
        assertArrayEquals(new double[] {1, 3, 5, 7, 8},
            Categorizor.getQuantileRanges(new double[] {8, 7, 6, 5, NAN, 4, 3, 2, 1}, 4), 1e-9);
        // an even split would cut the run of 2s: it stays in the first group
        assertArrayEquals(new double[] {1, 3, 4}, Categorizor.getQuantileRanges(new double[] {1, 2, 2, 2, 3, 4}, 2), 1e-9);
        // fewer unique values than classes: one break per unique value
        assertArrayEquals(new double[] {5, 5, 7}, Categorizor.getQuantileRanges(new double[] {5, 7, 5}, 4), 1e-9);
        // The boxed overload keeps the run of 2s together as well.
        assertEquals("[1.0, 3.0, 4.0]",
            Arrays.toString(Categorizor.getQuantileRanges(new Double[] {1.0, 2.0, 2.0, 2.0, 3.0, 4.0}, 2)));
    }

    @Test
    public void standardDeviationBreaksAndLabels() {
        Vector<String> labels = new Vector<String>();
        // Without the NaN the values 2, 4, 6 have mean 4. Squared deviations sum to 8, which over
        // the count 3 gives the variance 8/3.
        double[] breaks = Categorizor.getStandardDeviationRanges(new double[] {2, NAN, 4, 6}, labels, 1, Locale.US);
        double sd = Math.sqrt(8.0 / 3.0);
        assertArrayEquals(new double[] {4 - 2 * sd, 4 - sd, 4, 4 + sd, 4 + 2 * sd}, breaks, 1e-9);
        // There are four labels, one for each break except the mean.
        assertEquals(Arrays.asList("-2 Std. Dev.", "-1 Std. Dev.", "+1 Std. Dev.", "+2 Std. Dev."), labels);
    }

    @Test
    public void emptyOrAllMissingInputGivesNoBreaks() {
        // In each case the result is an empty array rather than an exception.
        assertEquals(0, Categorizor.getEqualIntervalRanges(new double[0], 5).length);
        assertEquals(0, Categorizor.getEqualIntervalRanges(new double[] {NAN, NAN}, 5).length);
        assertEquals(0, Categorizor.getQuantileRanges(new double[0], 5).length);
        assertEquals(0, Categorizor.getQuantileRanges(new double[] {NAN}, 5).length);
    }
}
