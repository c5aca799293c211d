/*
 * Accepts integers within the inherited bounds and also -1, even when -1 lies outside them.
 */
package com.rendato.spectrum.app.swing.widget;

public class IntegerContainedInRangeOrNegativeOneInputVerifier
	extends IntegerContainedInRangeInputVerifier
{
	public IntegerContainedInRangeOrNegativeOneInputVerifier()
	{
		super();
	}

	public IntegerContainedInRangeOrNegativeOneInputVerifier(int lowerBound, int upperBound)
	{
		super(lowerBound, upperBound);
	}
	
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.IntegerContainedInRangeInputVerifier#verifyText(java.lang.String)
	 */
	protected String verifyText(String text) throws Throwable
	{
		String errMsg = null;

		Integer value = Integer.valueOf(text);
		int intVal = value.intValue();

		// With bounds 1 to 100, "-1" and "50" pass, while "0" and "101" get the range message;
		// non-numeric text throws from valueOf.
		if (((intVal > upperBound) || (intVal < lowerBound)) && (intVal != -1))
		{
			errMsg = getErrorMsg();
		}

		return errMsg;
	}
}
