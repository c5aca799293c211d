/*
 * A long-valued counter that measures change against an earlier sample, either as a raw difference
 * or as a per-second rate.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

public class Counter extends MutableLong {
    private static final long serialVersionUID = 1L;
    
    public static final Double DEFAULT_DELTA = new Double(0);

    public Counter(Long val) {
      this(val != null ? val.longValue() : 0);
    }

    public Counter(long val) {
      super(val);
    }

    public Counter(Integer val) {
      this(val != null ? val.intValue() : 0);
    }

    public Counter(int val) {
      // Masking treats the int as unsigned, so -1 becomes 4294967295 rather than staying negative.
      super(val & 0xFFFFFFFFL);
    }

    public Counter(String val) throws NumberFormatException {
      super(val);
    }

    public Number getDelta(Counter prevCount) {
      Number delta = null;

      if (prevCount != null) {
        // Negative when this counter holds less than the earlier one.
        delta = new Long(this.longValue() - prevCount.longValue());
      } else {
        delta = new Long(0);
      }

      return delta;
    }

    public Number getDeltaPerSecond(Counter prevCount, int seconds) {
      //
      // Report zero rather than nothing when no rate can be computed,
      // e.g. when the counter has wrapped.
      //
      Number rate = DEFAULT_DELTA;

      if ((prevCount != null) &&
          (seconds != 0) &&
          (this.doubleValue() > prevCount.doubleValue()))
      {
        // For example, 1500 now and 1000 before over 10 seconds gives 50.0; equal values, or zero
        // seconds, return the shared zero constant instead.
        rate = new Double((this.doubleValue() - prevCount.doubleValue())/seconds);
      }

      return rate;
    }
  }
