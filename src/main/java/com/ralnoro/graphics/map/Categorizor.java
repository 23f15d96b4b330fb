/*
 * Computes class break values that split numeric data into map classes, by equal intervals, by
 * standard deviations around the mean, or by quantiles, skipping NaN entries throughout. The boxed
 * Double[] overloads unbox, delegate to the primitive versions and box the result. The quantile
 * path sorts the values, spreads group start indices evenly, then calls Balance, which shifts
 * group boundaries so runs of equal values stay in one group and group sizes even out. Balance
 * calls itself recursively, and the sign of its skipgroup argument picks the mode.
 */
package com.ralnoro.graphics.map;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class Categorizor
{
	final public static String RB_KEY = "Categorizor.";

	public static Double[] getEqualIntervalRanges (Double[] points, int classes) {
		double[] ld = new double[points.length];
		for (int i = 0; i < points.length; i++)
			ld[i] = points[i].doubleValue ();
		double[] rld = getEqualIntervalRanges (ld, classes);
		Double[] br = new Double[rld.length];
		for (int i = 0; i < rld.length; i++)
			br[i] = new Double (rld[i]);
		return br;
	}

	/**
	 * Returns classes + 1 breaks, with the ends being the exact minimum and maximum; an empty
	 * array when every value is NaN or there are none.
	 */
	public static double[] getEqualIntervalRanges (double[] points, int classes) {
		double d;
		int cls;
		int i;
		double dStart;
		double dMin = Double.MAX_VALUE;
		double dMax = -Double.MAX_VALUE;

		for (i = 0; i < points.length; ++i) {
			if (Double.isNaN(points[i]))
				continue;
			if (points[i] < dMin)
				dMin = points[i];
			if (points[i] > dMax)
				dMax = points[i];
		}
		// Both sentinels are still in place only if the loop saw no non-NaN value.
		if (dMin == Double.MAX_VALUE || dMax == -Double.MAX_VALUE)
			return new double[0];

		// Element 0 of the returned pair is used as the start and element 1 as the step; each
		// inner break sits half a step past a multiple of the step.
		double[] bpar = Bucket.calcMidpoints (classes, dMin, dMax);
		dStart = bpar[0];
		d = bpar[1];

		double rValues[] = new double[classes + 1];
		for (cls = 0; cls < classes - 1; ++cls)
			rValues[cls + 1] = dStart + cls * d + d / 2.0;
		rValues[0] = dMin;
		rValues[classes] = dMax;

		return rValues;
	}

	/**
	 * Breaks lie at whole multiples of one deviation step around the mean, enough of them to cover
	 * both min and max; a label is appended for every break except the mean.
	 */
	public static double[] getStandardDeviationRanges (double[] points, Vector<String> labelVector, int classes, Locale loc)
	{
		int i, std;
		double d, dAvg;
		double dSum = 0.0;
		double dMin = Double.MAX_VALUE;
		double dMax = -Double.MAX_VALUE;
		int nValid = 0;
		for (i = 0; i < points.length; ++i) {
			if (Double.isNaN(points[i]))
				continue;
			dSum += points[i];
			nValid++;
			if (points[i] < dMin)
				dMin = points[i];
			if (points[i] > dMax)
				dMax = points[i];
		}
		dAvg = dSum / nValid;

		dSum = 0.0;
		for (i = 0; i < points.length; ++i) {
			if (Double.isNaN(points[i]))
				continue;
			dSum += (points[i] - dAvg) * (points[i] - dAvg);
		}
		// Step is one standard deviation divided by classes. For 1,2,3,4,5 with classes 1: mean 3,
		// deviation sqrt(2) ≈ 1.414, so nPos = nNeg = ceil(2/1.414) = 2 and the breaks are about
		// 0.17, 1.59, 3, 4.41, 5.83.
		d = Math.sqrt(dSum / nValid) / classes;

		int nPos = (int) Math.ceil((dMax - dAvg) / d);
		int nNeg = (int) Math.ceil((dAvg - dMin) / d);
		double rValues[] = new double[nNeg + nPos + 1];
		for (i = 0, std = 0 - nNeg; std <= nPos; ++std) {
			if (std == 0) {
				// the mean itself gets no label
			} else {
				String s = "";
				if (std > 0)
					s += "+";
				// Labels read like "-2", "-1", "+1", "+2" followed by the locale text, so the
				// vector ends up one entry shorter than the returned array.
				labelVector.add(s + Integer.toString(std) + " " + RB.getStringResource(RB_KEY, "STD.txt", loc));
			}
			rValues[i++] = dAvg + std * d;
		}

		return rValues;
	}

	public static Double[] getQuantileRanges (Double[] points, int quantiles) {
		double[] ld = new double[points.length];
		for (int i = 0; i < points.length; i++)
			ld[i] = points[i].doubleValue ();
		double[] rld = getQuantileRanges (ld, quantiles);
		Double[] br = new Double[rld.length];
		for (int i = 0; i < rld.length; i++)
			br[i] = new Double (rld[i]);
		return br;
	}

	/**
	 * Returns quantiles + 1 breaks running from the minimum to the maximum, or fewer when there
	 * are too few distinct values.
	 */
	public static double[] getQuantileRanges (double[] points, int quantiles)
	{
		int i;
		int nCount;
		double dNextStart;
		double[] rValues;

		if (points.length == 0)
			return new double[0];

		rValues = new double[quantiles + 1];
		double[] uniquePoints = getSortedUniqueValues(points);
		double[] sortedPoints = getSortedValues(points);
		int nUniqueValues = uniquePoints.length;
		if (nUniqueValues == 0) {
			return new double[0];
		} else if (quantiles >= nUniqueValues) {
			rValues = new double[nUniqueValues + 1];
			for (i = 0; i < nUniqueValues; ++i) {
				rValues[i + 1] = uniquePoints[i];
			}
			rValues[0] = rValues[1];
			return rValues;
		}

		Quantile[] quants = new Quantile[quantiles];
		for (i = 0; i < quantiles; i++)
			quants[i] = new Quantile();

		// Initial even spread: 10 sorted values into 4 groups gives a step of 2.5 and start
		// indices 0, 2, 5, 7.
		for (nCount = sortedPoints.length, dNextStart = (double) nCount / quantiles, i = 0; i < quantiles; ++i) {
			quants[i].iStart = (int) Math.floor(dNextStart * i);
			quants[i].dVal = sortedPoints[quants[i].iStart];
		}
		Balance(quants, sortedPoints, 0);
		// Breaks are the first value of each balanced group, then the ends are forced to the exact
		// min and max; the last slot is filled only by this final step.
		for (i = 0; i < quants.length; i++)
			rValues[i] = sortedPoints[quants[i].iStart];
		rValues[0] = sortedPoints[0];
		rValues[rValues.length - 1] = sortedPoints[sortedPoints.length - 1];

		return rValues;
	}

	/**
	 * skipgroup 0 does the full placement and balancing; a negative value -(g + 1) moves values
	 * off the top of group g into g + 1; a positive g moves values off the bottom of group g into
	 * g - 1. The recursive modes return how many values they moved.
	 */
	protected static int Balance(Quantile[] quants, double[] vals, int skipgroup) {
		int nTots = vals.length;
		int nCats = quants.length;
		int i;

		if (skipgroup == 0) { // initial placement
			for (i = 1; i < nCats; ++i) {
				Quantile qi = quants[i];
				Quantile qim1 = quants[i - 1];

				int iRealStart;
				// Backing up to the first occurrence of the value keeps equal values from being
				// split across two groups.
				if (qi.dVal != qim1.dVal) {

					// back up until he really is where he needs to be
				    while (qi.iStart != 0 && qi.dVal == vals[qi.iStart - 1])
						qi.iStart--;
				}
				iRealStart = qi.iStart;

				// advance while he is less than previous guy
				while (qi.dVal <= qim1.dVal) {
					if (qi.iStart >= nTots - 1) {
						qi.iStart = iRealStart;
						qi.dVal = vals[qi.iStart];
						i = nCats;
						break;
					}
					if (qi.iStart < qim1.iStart) // don't let it go backwards
						qi.iStart = qim1.iStart;
					if (++qi.iStart == vals.length) {
						qi.dVal = Double.MAX_VALUE;
					} else {
						qi.dVal = vals[qi.iStart];
					}
				}
			}
			if (quants[nCats - 1].dVal == vals[nTots - 1]) {
				// worry about backing off end value.
				while (vals[nTots - 1] == vals[quants[nCats - 1].iStart - 1]) {
					quants[nCats - 1].dVal = vals[--quants[nCats - 1].iStart];
				}
			}
			// Walk from the last group down, pulling each start back until its value is below the
			// next group's, then size each group by the gap to the next start.
			for (i = nCats; --i >= 0;) {
				Quantile qi = quants[i];
				if (i != nCats - 1) {
					Quantile qip1 = quants[i + 1];

					while (qi.dVal >= qip1.dVal) { // decrement until there is a gap between this start value and guy after
						if (qip1.iStart < qi.iStart)
							qi.iStart = qip1.iStart;
						qi.dVal = vals[--qi.iStart];
					}
					qi.nVals = qip1.iStart - qi.iStart;
				} else {
					qi.nVals = nTots - qi.iStart;
				}
				// A group is locked when it holds one repeated value and more than the average
				// count nTots / nCats, since it cannot be split.
				qi.bLock = qi.dVal == vals[qi.iStart + qi.nVals - 1] && qi.nVals > ((int) ((double) nTots / nCats));
			}
			// For each group from the top, move values down while some lower group before a locked
			// one is short by more than one or empty; any move restarts the scan from the top.
			for (int grouppeak = nCats; --grouppeak > 0;) {
				boolean done = false;
				while (!done) {
					for (i = grouppeak; --i >= 0;) {
						if (quants[i].bLock) {
							i = -1;
							break;
						}
						if (quants[grouppeak].nVals - 1 > quants[i].nVals || quants[i].nVals == 0) { // can peak out
							int grabbed = Balance(quants, vals, grouppeak);
							if (grabbed != 0) {
								grouppeak = nCats;
							}
							i = -1;
							break;
						}
					}
					done = i == -1;
				}
			}
			// Mirror pass pushing surplus upward; a move resets i to -1 so the loop restarts at
			// the first group.
			for (i = 0; i < nCats - 1; i++) {
				boolean done = false;
				while (!done) {
					int n;
					for (n = i + 1; n < nCats; n++) {
						if (quants[n].bLock) {
							n = nCats;
							break;
						}

						if (quants[i].nVals - 1 > quants[n].nVals || quants[n].nVals == 0) {
							// can steal from less
							int grabbed = Balance(quants, vals, -(i + 1));
							if (grabbed != 0) {
								i = -1;
							}
							n = nCats;
							break;
						}
					}
					done = n == nCats;
				}
			}
		} else if (skipgroup < 0) {
			limb_theft: {
				int grouppeak = -(skipgroup + 1);
				int grabbedAllTheWay = 0;
				Quantile qi = quants[grouppeak];
				Quantile qip1 = quants[grouppeak + 1];

				/**
				 * if the guy above him is not a lock take from him
				 */
				if (!qip1.bLock) {
					// diff is the surplus beyond a one-value lead and chunk half of it: 7 against
					// 2 gives diff 4, chunk 2.
					int diff = qi.nVals - qip1.nVals - 1;
					int chunk = Math.max(1, diff / 2);
					if (diff < 0) {
						break limb_theft;
					}
					if (diff == 0)
						diff = 1;
					int j = qi.iStart + qi.nVals - 1;
					int contigCount;

					// search backwards for a step between values so that equal values stay together
					for (contigCount = chunk - 1; contigCount < diff
							&& !(vals[j - contigCount] > vals[j - contigCount - 1]); contigCount++) {
					}
					// No value step within the surplus: only allowed when the neighbour is empty,
					// in which case all but one value moves and the lock passes along with them.
					if (contigCount == diff) {
						if (qip1.nVals != 0) {
							break limb_theft;
						}
						qip1.bLock = qi.bLock;
						qi.bLock = false;
						contigCount = qi.nVals - 1;

					}
					// contigCount was an offset, so one more than it is the number of values
					// moved.
					contigCount++;
					qi.nVals -= contigCount;
					qip1.iStart -= contigCount;
					qip1.nVals += contigCount;
					qip1.dVal = vals[qip1.iStart];
					grabbedAllTheWay += contigCount;
				}

				// After moving, cascade upward by recursing on the first adjacent pair that is
				// still out of balance or has an empty upper group.
				for (int j = grouppeak; j < nCats - 1; j++)
					if ((quants[j].nVals - 1 > quants[j + 1].nVals && !quants[j].bLock && !quants[j + 1].bLock)
							|| quants[j + 1].nVals == 0) {
						grabbedAllTheWay += Balance(quants, vals, -(j + 1)); // can steal from less
						break;
					}
				return grabbedAllTheWay;
			}
		}

		else {// steal down
			int grouppeak = skipgroup;
			int grabbedAllTheWay = 0;
			Quantile qi = quants[grouppeak];
			Quantile qim1 = quants[grouppeak - 1];
			/**
			 * if the guy above wasn't a lock and we won't have holes by taking
			 */
			if ((!qi.bLock && !qim1.bLock) && (qi.dVal != vals[nTots - 1] || qim1.nVals == 0)) {
				int avail = qi.nVals - qim1.nVals - 1;
				int chunk = Math.max(1, avail / 2);
				if (avail < 0) {
					return 0;
				}
				if (avail == 0)
					avail = 1;
				// Same arithmetic as the upward move, but scanning forward from the group's start
				// for a rise between values.
				int j = qi.iStart;
				int contigCount;

				// search forwards for a step between values so that equal values stay together
				for (contigCount = chunk - 1; contigCount < avail
						&& !(vals[j + contigCount] < vals[j + contigCount + 1]); contigCount++) {
				}
				if (contigCount == avail) {
					if (qim1.nVals != 0) {
						return 0;
					}
					qim1.bLock = qi.bLock;
					qi.bLock = false;
					contigCount = qi.nVals - 1;

				}
				contigCount++;
				qim1.nVals += contigCount;
				qi.iStart += contigCount;
				qi.dVal = vals[qi.iStart];
				qi.nVals -= contigCount;
				grabbedAllTheWay += contigCount;
				// The receiving group may now outweigh a lower group, so recurse downward from it
				// when that group can still give.
				grouppeak--;
				for (int k = grouppeak; --k >= 0;) {
					if (quants[grouppeak].nVals - 1 <= quants[k].nVals) {
						continue;
					}
					if ((!quants[grouppeak].bLock && !quants[k].bLock) || quants[k].nVals == 0) {
						grabbedAllTheWay += Balance(quants, vals, grouppeak);
					}
					break;
				}
				return grabbedAllTheWay;
			}
		}
		return 0;
	}

	/**
	 * Returns array of sorted unique values.
	 * Note, that NaN values are filtered out.
	 *
	 * @param points input values, e.g. 0, 1, 1, 2, 2, 4, 8
	 * @return array of sorted unique values, e.g. 0, 1, 2, 4, 8
	 */
	private static double[] getSortedUniqueValues(double[] points) {
		// Map keys remove duplicates, then the surviving values are sorted into a primitive array.
		final HashMap<Double, Double> resMap = new HashMap<>();
		for (int i = 0; i < points.length; ++i) {
			if (Double.isNaN(points[i])) { // filter out NaNs
				continue;
			}
			resMap.put(new Double(points[i]), new Double(points[i]));
		}

		final double[] result = new double[resMap.size()];
		final Double [] vals = resMap.values().toArray(new Double[]{});
		for (int i = 0; i < result.length; i++) {
			result[i] = vals[i];
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * Returns array of sorted values, where NaN are filtered out.
	 *
	 * @param points list of values, e.g. 1, NaN, 2, Nan, 0
	 * @return array of sorted values, e.g. 0, 1, 2
	 */
	private static double[] getSortedValues(double[] points) {
		int nanCount = 0;
		for (int i = 0; i < points.length; ++i) {
			if (Double.isNaN(points[i])) {
				nanCount++;
			}
		}
		double[] result = new double[points.length - nanCount];
		// filter out NaNs
		int counter = 0;
		for (int i = 0; i < points.length; ++i) {
			if (!Double.isNaN(points[i])) {
				result[counter++] = points[i];
			}
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * One group of the sorted data: dVal is its first value, iStart its index in the sorted array,
	 * nVals its size, and bLock marks it as not to be split.
	 */
	private static class Quantile {
		double dVal;
		int iStart;
		int nVals;
		boolean bLock;
	}
}
