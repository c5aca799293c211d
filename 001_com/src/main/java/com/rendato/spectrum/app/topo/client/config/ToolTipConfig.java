package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CommonPrivileges;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.RendererHelper;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.MessageRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Tooltip built from XML: a MessageFormat pattern plus an ordered list of renderers, one per
 * placeholder. Each renderer is checked against the user's view privileges when the text is
 * rendered.
 */
public class ToolTipConfig extends AbstractBaseConfig implements ReferenceConfig
{
    private MessageFormat format;
    private ArrayList<Object> paramList = new ArrayList<Object>();
    private Object[] formatObjs;
    private HashSet attrSet;
    private UserSecurityManager userSec=null;                   // Look up the user security manager
    private HashMap<Number, PrivScope> attrSecMap=new HashMap<Number, PrivScope>();              // Contains a list of attributes and the scopes from which they came

    private static final String PARAM = "param";
    private static final String DISPLAY_IF_APP_INST = "display-if-app-installed";
    private static final String APP = "app";
    private static final String FORMAT = "format";


   /**
     * Constructor that creates an empty attribute set.
     */
    public ToolTipConfig()
    {
        attrSet = new HashSet();
    }

    /**
     * Copy used by clone(). attrSet and format are the same objects as in the source, not copies.
     * paramList is a new list holding the same renderers.
     */
    private ToolTipConfig(ToolTipConfig from)
    {
        super(from);
        attrSet = from.attrSet;
        paramList.addAll(from.paramList);
        format = from.format;
        formatObjs = (from.formatObjs != null) ? new Object[from.formatObjs.length] : null;
        userSec = from.userSec;
        attrSecMap.putAll(from.attrSecMap);
    }

    public Object clone()
    {
        return new ToolTipConfig(this);
    }

    /**
     * Returns a new list on each call, so changing it leaves attrSet alone. The order is whatever
     * the HashSet gives.
     */
    public java.util.List getAttributeList()
    {
        /*
         * make an ArrayList out of the HashSet and return it
         */
        return new ArrayList(attrSet);
    }

    /**
     * Returns the live set, not a copy.
     */
    public java.util.Set getAttributeSet()
    {
        return attrSet;
    }

  /**
   * Updates this configuration from an XML element.
   * @param element an XML element that has a certain format.
   * @param parseContext the context used to parse any expressions.
   * @param refConfigFactory factory used to obtain references to configuration objects.
   * @exception ConfigException throws ConfigException.
   */
    public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
    	String imposedSubAppName) throws ConfigException
    {
        ApplicationContext context = refConfigFactory.getAppContext();

        // The security manager is looked up only while userSec is null. If the lookup fails,
        // userSec stays null, initAttrSecMap adds nothing, and every parameter is rendered without
        // a privilege check.
        if(userSec==null) {
          try {
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager",
            	"global", context);
          } catch(ContextException e) {
            // If there was a problem loading the User Security Manager,
            // we should continue on.  We don't want to blow up here,
            // even if someone forgets to add a User Security Manager.
          }
        }

        name = element.getAttributeValue("id");
	      /*
	       * EXAMPLE:
	       *
	       * <format>{0} {1}</format>
	       *
	       * <param><relattr relid="parent" relop="class" relvalue="3029"/>
	       *  <strattr id="0"/></param>
	       * <param><strattr id="1"/></param>
	       * <display-if-app-installed>
	       *  <app>fr</app>
	       *  <format>{0} {1}</format>
	       *  <param><relattr relid="parent" relop="class" relvalue="3029"/>
	       *   <strattr id="0"/></param>
         *  <param><strattr id="1"/></param>
         * </display-if-app-installed>
	       */

        String formatStr = element.getChildTextNormalize(FORMAT, element.getNamespace());
        // Without a format element no parameters are parsed and format stays null, so
        // getToolTipText returns null.
        if (formatStr != null)
        {
            try
            {
                java.util.List c = element.getChildren();
                for (int j = 0; c != null && j < c.size(); j++) {
                    Element child = (Element) c.get(j);
                    if (child.getName().equals(PARAM)) {
                        // A renderer's position in paramList is its placeholder index, so the
                        // first entry fills {0}. Entries added for display-if-app-installed blocks
                        // count toward these positions too.
                        paramList.add(parseElement(child, parseContext, refConfigFactory, imposedSubAppName));
                    } else if (child.getName().equals(DISPLAY_IF_APP_INST)) {
                        String appName = child.getChildTextNormalize(APP, child.getNamespace());
                        // A skipped block adds no entries, so every later param moves down one or
                        // more placeholder indexes.
                        if (context == null || appName == null) {
                            // Skip this - can't do anything about it
                            continue;
                        }
                        String innerFormatStr = child.getChildTextNormalize(FORMAT, child.getNamespace());
                        List innerParamChildren = child.getChildren(PARAM, child.getNamespace());
                        // An installed app's block adds exactly one entry when it has its own
                        // format: a nested FormatRenderer for a single placeholder. Without a
                        // format, each of its params is added directly and fills one placeholder.
                        if(context.subAppExists(appName)) {
                            if (innerFormatStr != null) {
                                ArrayList innerParamList = new ArrayList();
                                for (int i = 0; i < innerParamChildren.size(); i++) {
                                    innerParamList.add(parseElement((Element) innerParamChildren.get(i),
                                        parseContext, refConfigFactory, imposedSubAppName));
                                }
                                FormatRenderer formatRenderer = new FormatRenderer(innerFormatStr, innerParamList);
                                paramList.add(formatRenderer);
                            } else {
                                for (int i = 0; i < innerParamChildren.size(); i++) {
                                    paramList.add(parseElement((Element) innerParamChildren.get(i),
                                        parseContext, refConfigFactory, imposedSubAppName));
                                }
                            }
                        } else {
                            // Need a dummy place holder
                            if (innerFormatStr != null) {
                                // One empty entry, matching the single FormatRenderer added when
                                // the app is installed.
                                paramList.add(new MessageRenderer(""));
                            } else {
                                // One empty entry per param, matching the params added directly
                                // when the app is installed.
                                for (int i = 0; i < innerParamChildren.size(); i++) {
                                    paramList.add(new MessageRenderer(""));
                                }
                            }
                        }
                    }
                }
                // Compiled only after the params are parsed. A bad pattern throws into the catch
                // below, which leaves format null while paramList keeps its entries.
                format = new MessageFormat(formatStr);
                // One slot per renderer. formatMessage refills this array in place on every call.
                formatObjs = new Object[paramList.size()];
            }
            catch (Throwable e)
            {
                // Errors are logged rather than rethrown, and updateFromXML still goes on to build
                // the privilege map.
                ErrorLog.logException("Error parsing tooltip config: ", e, true);
            }
        }

        /*
         * initialize attrID/scope map
         */
        if(attrSet!=null) initAttrSecMap(imposedSubAppName, context);
    }


    /**
     * Maps each attribute ID collected from the params to its view privilege and to the first
     * scope where that privilege exists. An attribute with no view privilege, or whose privilege
     * exists in no scope, gets no entry and is never checked.
     */
    protected void initAttrSecMap(String imposedSubAppName, ApplicationContext context) throws ConfigException {
      String privString=null;                      // viewPrivilege for referenced attributeID
      Number attrID= null;                         // attributeID
      Iterator attrSetIter;                        // iterator for attrSet

      if((userSec!=null) && (attrSet!=null)) {
        for(attrSetIter=attrSet.iterator(); attrSetIter.hasNext();) {
          attrID = (Number)attrSetIter.next();
          if(attrID!=null) {
            privString=CommonPrivileges.getViewPriv(attrID.intValue());
            if(privString!=null) {
              String privScope = getAttrScope(privString, imposedSubAppName, context);

              if(privScope!=null) {
                PrivScope attrInfo = new PrivScope(privString, privScope);
                attrSecMap.put(attrID, attrInfo);
              }
            }
          }
        }
      }
    }


    /**
     * Returns null when no scope defines the privilege. context must be non-null and userSec must
     * be set.
     */
    protected String getAttrScope(String privString, String imposedSubAppName, ApplicationContext context) {
      /*
       * Search for the privilege with the following scope hierarchy :
       *
       * custom
       * subapp
       * imposed subapp
       * global (null)
       */
      String privScope=null;
      ArrayList scopes=new ArrayList();

      String customScope = "custom";
      scopes.add(customScope);

      String currentScope = context.getSubAppName();
      if (currentScope != null) scopes.add(currentScope);

      if(imposedSubAppName!=null) scopes.add(imposedSubAppName);

      // null stands for the global scope and is tried last.
      scopes.add(null);

      // Search through the scopes for the privs :
      for(Iterator items=scopes.iterator(); items.hasNext(); ) {
        String scope=(String)items.next();
        if(userSec.privilegeExists(scope, privString)) {
          privScope = scope;
          break;
        }
      }
      return(privScope);
    }


    /**
     * Returns the tool tip text for this object context.
     * @param context the context used to retrieve the tooltip text.
     * @return the tool tip text for this object.
     */
    public String getToolTipText(RenderContext context)
    {
        // Returns null when no format was parsed or when rendering threw.
        return formatMessage(context, format, paramList, formatObjs);
    }

    /**
     * Never returns null. On any failure, or when no renderer is made, it returns an empty
     * MessageRenderer, so the placeholder still has an entry. As a side effect it adds the param's
     * attribute IDs to attrSet.
     */
    private Renderer parseElement(Element paramElem, ParseContext parseContext, RefConfigFactory refConfigFactory,
        String imposedSubAppName)
    {
        Renderer retVal = null;
        try
        {
            ParamConfig paramConfig =
                (ParamConfig) refConfigFactory.getConfigObject(
                paramElem, parseContext, ParamConfig.class, imposedSubAppName);
            retVal = RendererHelper.newRenderer(
              paramConfig,
              parseContext.getEvaluationContext());

            Set as = paramConfig.getAttributeSet();
            if (as != null)
            {
                attrSet.addAll(paramConfig.getAttributeSet());
            }
        }
        catch (Throwable e)
        {
            ErrorLog.logException("Error parsing tooltip config: ", e, true);
        }

        if (retVal == null)
        {
            retVal = new MessageRenderer("");
        }
        return retVal;
    }

    /*
     * Formats a message for the table cell renderer.
     */
    private String formatMessage(
        RenderContext context, MessageFormat theFormat, ArrayList theParamList, Object[] theFormatObjs)
    {

        // theFormatObjs must have the same length as theParamList. It is filled in place. Any
        // exception is printed and the method returns null.
        String text = null;
        try
        {
            if (theFormat != null)
            {
                for (int j = 0; j < theParamList.size(); j++)
                {
                    Renderer renderer = (Renderer)theParamList.get(j);
                    List attrList = renderer.getRefAttrList();
                    boolean hasPriv=true;

                    if(attrList!=null) {

                      /*
                       * Get the user id used for the privilege checks
                       */
                      String secString = (String) context.getAttrValue(
                        AttributeID.SECURITY_STRING);

                      for (int i = 0; i < attrList.size(); i++)
                      {
                        Number attrID = (Number) attrList.get(i);

                        PrivScope attrPrivs=attrSecMap.get(attrID);

                        // An attribute with no entry in attrSecMap is not checked. A single denied
                        // attribute is enough to show NO_ACCESS for the whole parameter.
                        if(attrPrivs!=null &&
                          !userSec.hasPrivilege(attrPrivs.getPrivScope(),
                            attrPrivs.getPrivName(), secString ) )
                        {
                          hasPriv=false;
                          break;
                        }
                      }
                    }
                    // The renderer gets null as its object, so its value must come from the render
                    // context.
                    theFormatObjs[j] = (hasPriv)?renderer.render(null, context):
                      StandardLabels.NO_ACCESS;
                }
                text = theFormat.format(theFormatObjs);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return text;
    }

    /**
     * Renders a nested format from a display-if-app-installed block as the value of one
     * placeholder. Its params go through the same privilege check against the outer attrSecMap.
     */
    private class FormatRenderer extends DefaultRenderer
    {
        private MessageFormat myFormat;
        private ArrayList myParamList;
        private Object[] myFormatObjs;

        public FormatRenderer(String formatString, ArrayList params)
        {
            // An invalid pattern throws here into the catch in updateFromXML.
            myFormat = new MessageFormat(formatString);
            myParamList = params;
            // Sized once, so the params list must not change size afterwards.
            myFormatObjs = new Object[myParamList.size()];
        }

        /**
         * Renders the data contained in the object into the buffer object.
         * @param obj object containing rendering data.
         * @param context Contextual information passed to renderer.
         * @return buffer containing output.
         * @exception RenderException throws RenderException.
         */
        public Object render(Object obj, RenderContext context)
            throws RenderException
        {
            return formatMessage(context, myFormat, myParamList, myFormatObjs);
        }
    }

    /**
     * Maintains attribute ID<->privilege name<->privilege scope mapping
     * used in conjunction with attrSecMap - cross referenced by the attribute
     * ID
     */
    private class PrivScope {
      String privName;
      String privScope;

      public PrivScope(String priv, String scope) {
        privName=priv;
        privScope=scope;
      }

      public String getPrivName() {
        return(privName);
      }

      public void setPrivName(String privName) {
        this.privName = privName;
      }

      public String getPrivScope() {
        return(privScope);
      }

      public void setPrivScope(String privScope) {
        this.privScope = privScope;
      }
    }
}
