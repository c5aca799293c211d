package com.rendato.spectrum.app.swing.widget;

/**
 * Input verifier for float entries.
 *
 */
public class FloatInputVerifier extends NumberInputVerifier 
{
   /**
    * Constructor that allows an empty String.
    */
   public FloatInputVerifier() 
   {
   }

   /**
    * Constructor.
    *
    * @param  fieldTitle       description of the input being verified
    * @param  allowEmptyString true to allow an empty string, false to require
    *                          input to be non-empty
    */
   public FloatInputVerifier(final String  fieldTitle,
                             final boolean allowEmptyString) 
   {
      super(fieldTitle, allowEmptyString);
   }

   /**
    * @see NumberInputVerifier#verifyText(String)
    */
   protected String verifyText(final String text) 
   throws Throwable
   {
      // The parse is the whole check. Malformed text throws NumberFormatException out of this
      // method; a parsable value returns null, which means no error message.
      Float.valueOf(text);
      return null;
   }
}
