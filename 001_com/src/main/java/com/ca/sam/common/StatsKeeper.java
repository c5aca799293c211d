package com.ca.sam.common;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * StatsKeeper does running statistical calcs on streamed integers.
 * Mean and Standard Deviation are computed by means of "Welford's method".
 * Median and mode are computed from a bounded buffer of the most recent
 * values, whose size the caller can limit; once the stream exceeds the
 * buffer size they are approximations.
 *
 */
class StatsKeeper
{
	private int n;
	private double mean;
	private double sumOfSquares;
	private int min, max;
	private final AtomicLong sum = new AtomicLong(0);

	// Cache of input points used for median and mode, written as a ring buffer.
	private int bufSize;
	private int[] buf;
	private int bufCount;
	private int bufIndex;
	
	public StatsKeeper() {
		this(0);
	}
	
	// The size arg here is the max number of values that we try to
	// keep track of for median and mode calc (capped at 100).
	// Once this size is exceeded, the oldest values are overwritten.
	public StatsKeeper(int size) {
		// Sizes above 100 are cut to 100. A size of zero or less means no buffer at all, and then
		// median and mode both return -1.
		bufSize = Math.min(size, 100);
		buf = (bufSize < 1) ? null : new int[bufSize];
		reset();
	}
	
	void reset() {
		bufCount = bufIndex = 0;
		n = 0;
		mean = 0d;
		sumOfSquares = 0d;
		// These sentinels stand until the first point arrives. getRange tests for them and returns
		// 0 when they are still in place.
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
		sum.set(0);
	}
	
	void addPoint(int x)
	{
		sum.addAndGet(x);
				
		// Cache min || max
		if ( x < min )
			min = x;
		if ( x > max )
			max = x;
		
		// Running mean and sum of squared deviations (Welford)
		double oldMean = mean;
		n++;
		mean = oldMean + ( (x - oldMean) / n );
		// Welford update. For the points 2 then 4: after 2, mean is 2 and sumOfSquares is 0; after
		// 4, mean is 3 and sumOfSquares is (4-2)*(4-3)=2. That gives a sample variance of 2 and a
		// population variance of 1.
		sumOfSquares += ( (x - oldMean) * (x - mean) );		
		
		if (null != buf) {
			buf[bufIndex] = x;
			bufIndex++;
			// Wrapping to 0 overwrites the oldest point. Once bufCount reaches bufSize it stays
			// there.
			if (bufIndex == bufSize) {
				bufIndex = 0;
			}

			if (bufCount != bufSize) {
				bufCount++;
			}
		}
	}
	
	int getN() {
		return n;
	}
	
	int getMin() {
		return min;
	}
	
	int getMax() {
		return max;
	}
	
	long getSum() {
		return sum.get();
	}
	
	int getRange() {
		return ((min != Integer.MAX_VALUE) && (max != Integer.MIN_VALUE)) ? max - min : 0;
	}
	
	double getMean() {
		return mean;
	}	
	
	double getStdDev() {
		return Math.sqrt(getVariance());
	}
	
	// Returns the sample var.
	double getVariance() {
		return (n < 2) ? 0 : sumOfSquares / (n - 1); // smpl
	}
	
	double getStdDevPop() {
		return Math.sqrt(getVariancePop());
	}
	
	// Returns the pop var
	double getVariancePop() {
		return (n == 0) ? 0 : sumOfSquares / n;
	}
	
	// Sorts the buffered values: expensive but accurate for the buffered set
	double getMedian() {
		if ((null == buf) || (bufCount == 0))
			return -1d;
		
		int[] arrVals = getSortedBufValues();
		int nVals = arrVals.length;
		boolean isOdd = (1 == (nVals % 2));
		// With an even count, the two middle values are averaged. For example {1,3,5,7} gives
		// (3+5)/2 = 4.0.
		return (isOdd) ? arrVals[nVals/2] : ((double)arrVals[(nVals/2)-1] + arrVals[nVals/2]) / 2;
	}
 
	// For the mode we use the same approach as we do with median, on the buffered values.
	int getMode() {
						
		int[] vals = getSortedBufValues();
		
		int iMode = -1, prevVal = -1, nCount = 0, nMax = 0;
		for (int val: vals) {
			nCount = (val == prevVal) ? nCount+1 : 1;
			// Because the values are sorted ascending and ties also win through >=, the largest of
			// equally frequent values is returned. An empty buffer returns -1.
			if (nCount >= nMax) {
				nMax = nCount;
				iMode = val;
			}
			prevVal = val;
		}
		
				
		return iMode;
	}
	
	
	private int[] getSortedBufValues() {
		// Slots 0 to bufCount-1 are exactly the filled ones, both before and after the buffer
		// wraps. Their ring order does not matter because they are sorted.
		int[] arrVals = new int[bufCount];
		for ( int i = 0; i < bufCount; i++ )
			arrVals[i] = buf[i];
		Arrays.sort(arrVals);
		return arrVals;
	}
}
