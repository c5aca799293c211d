package com.rendato.spectrum.app.swing.widget;

/**
 * Verifies that the input text is a double value.
 */
public class DoubleInputVerifier extends NumberInputVerifier
{
	public DoubleInputVerifier()
	{
		super();
	}

    public DoubleInputVerifier(String fieldTitle, boolean allowEmptyString)
    {
        super(fieldTitle, allowEmptyString);
    }

	protected String verifyText(String text) throws Throwable
	{
        // Rejection comes from the NumberFormatException. Double.valueOf also accepts surrounding
        // whitespace, "NaN", "Infinity" and a trailing d or f.
        Double.valueOf( text );
    	return null;
	}
}
