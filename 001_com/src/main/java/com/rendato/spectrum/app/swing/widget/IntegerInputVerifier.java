package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeUtils;

/**
 * Input verifier that accepts integer values.
 */
public class IntegerInputVerifier extends NumberInputVerifier {

  /**
   * Constructs an IntegerInputVerifier.
   */
  public IntegerInputVerifier() {
   
  }
  
  /**
   * Constructs an IntegerInputVerifier for the given field title.
   * @param fieldTitle The field title.
   * @param allowEmptyString If true, an empty string is accepted.
   */
  public IntegerInputVerifier(String fieldTitle, boolean allowEmptyString) {
    super(fieldTitle, allowEmptyString);
  }

  /**
   * Verifies the given String.
   * @param text The string that is checked for a valid Integer.
   * @return null if the input string is an Integer; otherwise parsing throws.
   */
  protected String verifyText(String text) throws Throwable{
    // errMsg is never assigned. A bad value is reported only through the exception thrown by
    // parseAttrValue.
    String errMsg = null;
    
    // Try to parse the String
    AttributeUtils.parseAttrValue(text, Integer.class);
    
    return errMsg;
  }
  
}
