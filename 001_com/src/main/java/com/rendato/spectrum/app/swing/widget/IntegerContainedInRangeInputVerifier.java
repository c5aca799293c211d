package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.util.resource.ResourceManager;

/**
 * Input verifier for integer entries within a range.
 *
 */
public class IntegerContainedInRangeInputVerifier extends NumberInputVerifier 
{
   // Range bounds
   protected int lowerBound = Integer.MIN_VALUE;
   /**
    * Both bounds are inclusive. The defaults cover the whole int range, so any parsable int
    * passes.
    */
   protected int upperBound = Integer.MAX_VALUE;

   // Constructor
   public IntegerContainedInRangeInputVerifier() 
   {
   }

   public IntegerContainedInRangeInputVerifier( final int lowerBound, final int upperBound) 
   {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
   }

   /**
    * Parsed with Attribute.parseAttrID. On any failure the stack trace is printed and the old
    * bound is kept.
    */
   public void setLowValue(final String value_) 
   {

      try 
      {
         this.lowerBound = Attribute.parseAttrID(value_);
      } 
      catch (Throwable e) 
      {
         e.printStackTrace();
      }
   }

   public String getLowValue() 
   {
      return Integer.toString( this.lowerBound );
   }

   public void setUpperValue(final String value_) 
   {
      try {
         // On any failure the stack trace is printed and the old bound is kept.
         this.upperBound = Attribute.parseAttrID(value_);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public String getUpperValue() 
   {
      return Integer.toString( this.upperBound );
   }

   protected String verifyText(final String text) 
   throws Throwable 
   {
      String errMsg = null;

      // Integer.valueOf reads the text as decimal, leading zeros included, so "010" is 10. Text
      // outside the int range throws NumberFormatException.
      Integer value                 = Integer.valueOf(text);
      int intVal                    = value.intValue();

      if ((intVal > this.upperBound) || (intVal < this.lowerBound)) 
      {
         errMsg = getErrorMsg();
      }

      return errMsg;
   }
   
   protected String getErrorMsg() 
   {
      // Picks the message form: 0 when both bounds are set, 1 when only the lower one is, 2
      // otherwise. So 1..100 gives 0, 5..MAX gives 1, MIN..MAX gives 2.
      Integer type = new Integer(
            (this.lowerBound > Integer.MIN_VALUE && this.upperBound < Integer.MAX_VALUE) ? 0 :
            (this.lowerBound > Integer.MIN_VALUE) ? 1 : 2);
      String msg = ResourceManager.formatString(this.getClass(), "OutOfBounds",
            new Object[] {Integer.toString(this.lowerBound), Integer.toString(this.upperBound), type});
      // A final period is added when the formatted message lacks one.
      if( !msg.endsWith(".")) {
         msg += ".";
      }
      return msg;
   }
   
   /**
    * Messages are looked up under IntegerInputVerifier rather than this class.
    */
   protected Class getErrorClass() 
   {
      // If this class is extended and
      // provides alternative error messages, you could add in a 
      // if/else/elseif block here, and return their class instance.
      return IntegerInputVerifier.class;
   }
}
