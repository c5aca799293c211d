/*
 * Packs the inputs for a schedule overlap check into a request for the "topoutil/scheduleOverlap"
 * servlet path: domain ID, schedule type, the long from each CsModelHandle, a period value, an
 * evaluation span, a check kind, a locale and a time zone. writeObject and readObject share one
 * fixed field order, so any added field must be written and read at the same position in both. On
 * read the schedule array is rebuilt through readLongs. A locale or time zone that cannot be read
 * falls back to a default instead of failing the whole request.
 */
package com.ca.sam.common.topology.servlet;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public class CheckScheduleOverlapReq implements Serializable, HttpBouncedRequest {
	static final long serialVersionUID = 1L;

	public static final int CHK_SCHEDULES_OVERLAP = 0;
	public static final int CHK_SCHEDULES_AND_PERIOD_OVERLAP = 1;

	long domainID;
	int scheduleType;
	long[]scheduleIDList;
	long periodMH;
	int evalSpan;
	int checkType;
	Locale locale;
	TimeZone timeZone;

	/**
	 * Leaves every field at its default, including a null schedule array, locale and time zone.
	 */
	public CheckScheduleOverlapReq()
	{
	}

	public CheckScheduleOverlapReq(long lDomainID, int iScheduleType, CsModelHandle[] mhSchedules
			, long lPeriodMH, int iEvalSpan, int iCheckType, Locale locale, TimeZone timeZone) {
		domainID = lDomainID;
		scheduleType = iScheduleType;
		// Copies each handle's getModelHandle() value in order, so scheduleIDList[i] matches
		// mhSchedules[i]; a null array throws NullPointerException here.
		scheduleIDList = new long[mhSchedules.length];
		for ( int i = 0; i < mhSchedules.length; i++ )
			scheduleIDList[i] = mhSchedules[i].getModelHandle();
		periodMH = lPeriodMH;
		evalSpan = iEvalSpan;
		checkType = iCheckType;
		// A null locale becomes Locale.US and a null time zone the JVM default, so both are
		// non-null after this constructor.
		this.locale = null != locale ? locale : Locale.US;
		this.timeZone = null != timeZone ? timeZone : TimeZone.getDefault();
	}

	@Override
	public String getTargetServletPath() {
	    return "topoutil/scheduleOverlap";
	}

	@Override
	public long getTargetDomainID() {
		// Same mask as the policy group requests: only the top 12 bits of domainID are kept, the
		// low 52 are zeroed.
		return ~0xfffffffffffffL & getDomainID();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(domainID);
		out.writeInt(scheduleType);

		// The count precedes the longs so readObject knows how many to read before periodMH.
		out.writeInt(scheduleIDList.length);
		for ( int i = 0; i < scheduleIDList.length; i++ )
			out.writeLong(scheduleIDList[i]);

		out.writeLong(periodMH);
		out.writeInt(evalSpan);
		out.writeInt(checkType);
		out.writeObject(locale);
		out.writeObject(timeZone);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		domainID = in.readLong();
		scheduleType = in.readInt();

		int nScheds = in.readInt();
		scheduleIDList = readLongs(in, nScheds);

		periodMH = in.readLong();
		evalSpan = in.readInt();
		checkType = in.readInt();
		// Any exception while reading the locale, including a ClassCastException from the cast,
		// leaves locale as Locale.US.
		try
		{
			locale = (Locale)in.readObject();
		}
		catch (Exception ex)
		{
			locale = Locale.US;
		}
		try
		{
			// Likewise, any exception here leaves timeZone as TimeZone.getDefault().
			timeZone = (TimeZone)in.readObject();
		}
		catch (Exception ex)
		{
			timeZone = TimeZone.getDefault();
		}
	}

	/**
	 * Rejects a negative length and grows the array from at most 1024 slots by doubling, capped at
	 * nLen. For nLen 1500 it starts at 1024 and becomes 1500 at index 1024.
	 */
	private static long[] readLongs(ObjectInputStream in, int nLen) throws IOException {
		if (nLen < 0)
			throw new StreamCorruptedException("Invalid array length: " + nLen);
		long[] values = new long[Math.min(nLen, 1024)];
		for (int i = 0; i < nLen; i++) {
			if (i == values.length)
				values = Arrays.copyOf(values, (int)Math.min((long)nLen, 2L * values.length));
			values[i] = in.readLong();
		}
		return values;
	}

	public long getDomainID() {
		return domainID;
	}

	public void setDomainID(long domainID) {
		this.domainID = domainID;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public long[] getScheduleIDList() {
		return scheduleIDList;
	}

	public void setScheduleIDList(long[] scheduleIDList) {
		this.scheduleIDList = scheduleIDList;
	}

	public long getPeriodMH() {
		return periodMH;
	}

	public void setPeriodMH(long periodMH) {
		this.periodMH = periodMH;
	}

	public int getEvalSpan() {
		return evalSpan;
	}

	public void setEvalSpan(int evalSpan) {
		this.evalSpan = evalSpan;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public Locale getLocale()
	{
		return locale;

	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}
}
