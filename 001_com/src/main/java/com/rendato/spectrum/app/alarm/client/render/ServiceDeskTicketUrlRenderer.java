package com.rendato.spectrum.app.alarm.client.render;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Renderer for finding the correct URL to a Service Desk ticket.
 */
public class ServiceDeskTicketUrlRenderer extends DefaultRenderer {
   
   /**
    * Shared by all instances. getRefAttrList hands out this same list, not a copy.
    */
   private static List attrIDList = new ArrayList(); 

   private static final String TICKET_HANDLE = "sdTicketHandle";
   private static final String URL_PIECE_ONE = "CAisd/pdmweb.exe?OP=SHOW_DETAIL+FACTORY=";
   private static final String URL_PIECE_TWO = "PERSID=";

   /**
    * Static initializer. Adds the ticket attribute to the list of required attributes.
    */
   static {
      // Must match the attribute id read in render.
      attrIDList.add(new Integer(AlarmAttrID.TICKET_ID)); 
   }
   
   /**
    * Render the correct URL for viewing of a Service Desk ticket.
    * 
    * @see com.rendato.spectrum.app.util.render.WidgetRenderer#render(Object, RenderContext)
    */
   public Object render(Object source, RenderContext context) throws RenderException {
      StringBuffer renderedUrl = new StringBuffer(URL_PIECE_ONE);
      String ticketId = (String)context.getAttrValue(AlarmAttrID.TICKET_ID);
      // The handle is the quoted value following the ticket handle tag
      String ticketHandle = null;
      // The handle is the text between the first two single quotes after the tag. For example,
      // sdTicketHandle='cr:123' gives handle cr:123 and type cr, which produces the URL
      // CAisd/pdmweb.exe?OP=SHOW_DETAIL+FACTORY=cr+PERSID=cr:123.
      int handleStart = ticketId != null ? ticketId.indexOf(TICKET_HANDLE) : -1;
      if (handleStart >= 0) {
         String handleText = ticketId.substring(handleStart);      
         handleText = handleText.substring(handleText.indexOf("'") + 1);
         int handleEnd = handleText.indexOf("'");
         if (handleEnd >= 0) {
            ticketHandle = handleText.substring(0, handleEnd);
         }
      }
      if (ticketHandle != null) {
         String type = ticketHandle.substring(0, ticketHandle.indexOf(":"));
         renderedUrl.append(type).append("+");
         renderedUrl.append(URL_PIECE_TWO).append(ticketHandle);
      } else {
         ErrorLog.log("Error rendering URL for Service Desk ticket. No ticket handle was found. ");
         // Even without a handle a URL is still returned, with factory UNKNOWN and id 0, after the
         // error is logged.
         renderedUrl.append("UNKNOWN+").append(URL_PIECE_TWO).append("0");
      }
      return renderedUrl.toString();
   }
   
    /**
     * Declared to be rendered as a String class.
     * @param context the render context.
     * @return the class as a reference - String.class.
     */
    public Class getRenderedClass(RenderContext context) {
        return String.class;
    }
    
    /**
     * Returns the list of required attributes.
     * @return the list.
     * @throws RenderException if any problem prevented rendering.
     */

    public List getRefAttrList() throws RenderException {
        return attrIDList;
    }
}
