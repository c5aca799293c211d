package com.rendato.spectrum.app.swing.widget;

/**
 * A subclass of IntegerContainedInRangeInputVerifier that
 * accepts 0 to signify "any".
 */
public class IntegerContainedInRangeOrZeroInputVerifier extends IntegerContainedInRangeInputVerifier {

  /**
   * Constructs a verifier with the superclass's default range.
   */
  public IntegerContainedInRangeOrZeroInputVerifier() {
    super();
  }

  /**
   * Constructs a verifier with the given range.
   * @param lowerBound The lower bound of the required range for the integer value.
   * @param upperBound The upper bound of the required range for the integer value.
   */
  public IntegerContainedInRangeOrZeroInputVerifier(int lowerBound, int upperBound) {
    super(lowerBound, upperBound);
  }

  /**
   * Verifies the given String.
   * @param text The string that is checked for an Integer in range or 0.
   * @return null if the value is 0 or inside the range; otherwise, the error message.
   */
  protected String verifyText(String text) throws Throwable {
    String errMsg = null;

    // Integer.valueOf reads the text as decimal, leading zeros included. Malformed text throws
    // NumberFormatException out of this method instead of returning a message.
    Integer value = Integer.valueOf(text);

    int intVal = (int)value;
    // Zero passes even when the range excludes it. For example, with range 5..10, the values 0 and
    // 7 pass and 3 fails.
    if ((intVal  < lowerBound || intVal  > upperBound) && intVal != 0) {
      errMsg = getErrorMsg();
    }   

    return errMsg;
  }

  protected Class getErrorClass() {
    return IntegerInputVerifier.class;
  }

}
