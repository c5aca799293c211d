/*
 * Reads an XML branding file through a parser looked up from the application context, keeps its
 * root element in static state, and, when parsing succeeded, copies tag text into VersionResource
 * setters or into static fields. The state is only filled by init, so getTreeRootName,
 * isBrandedApp and xmlToString return their defaults until init has run. xmlToString renders the
 * parsed tree as indented text once and then returns the cached string.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.VersionResource;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * DefaultBrandedApplicationConfig
 * 
 * Reads the custom branding configuration and applies it to the
 * product version resources.
 */
public class DefaultBrandedApplicationConfig
{

    // Static state
    private final static String CUSTOM_CONFIG_NAME = "custom-branding-config.xml";
    
    /**
     * Stays null until a parse in init succeeds; a non-null root with error false is what marks
     * the application as branded.
     */
    protected static Element root = null;
    
    /**
     * Never reset once set, so after any failed init isBrandedApp stays false for the life of the
     * class.
     */
    protected static boolean error = false;
    
    /**
     * Cache filled by toString; an empty value means the tree has not been rendered yet.
     */
    protected static String xmlAsString = "";
    
    // Tree Root name
    protected static String navigationName = null;
    
    // Button info
    protected static String buttonImage = null;
    /**
     * Set by parseLogoButton and left null when the logo-button tag or its child tag is absent.
     */
    protected static String buttonToolTip = null;
    protected static String buttonURL = null;
    
    /**
     * Creates an object
     */
    protected DefaultBrandedApplicationConfig()
    {
    }

    /**
     * Catches every Throwable, including a failed context lookup or cast, so init never throws; a
     * failure is only reported on standard error.
     */
    public static void init( ApplicationContext appContext )
    {
        try
        {
            ConfigFileParser parser = (ConfigFileParser)ContextFactory.getContextObject("com.rendato.spectrum.app.util.config.configFileParser",
                    "global", appContext);
            
            root = parser.parseRootElement(
                    CUSTOM_CONFIG_NAME, null, appContext,true);
        }
        catch( Throwable e )
        {
            error = true;
            System.err.println("Error parsing " + CUSTOM_CONFIG_NAME + ": " + e); 
        }
        // Runs after the try so that branding is applied only when root was parsed and no error
        // was recorded.
        if( isBrandedApp() ) parseBrandingConfig();
    }
    
    /**
     * Walks only the direct children of root and ignores unknown tag names; a repeated tag calls
     * its setter again, so the last occurrence wins.
     */
    private static void parseBrandingConfig()
    {
        List<Element> children = root.getChildren();
        for( int i=0; i<children.size(); i++ )
        {
            Element child = children.get(i);
            String name = child.getName();
            // Top level tags
            if( name.equals("app-brand-name") )
            {
                VersionResource.setProductBrandName(child.getTextTrim()); 
            }
            if( name.equals("app-suite-name") )
            {
                VersionResource.setProductSuiteName( child.getTextTrim() );
            }
            else if( name.equals("app-short-name") )
            {
                VersionResource.setProductShortName( child.getTextTrim() );
            }
            else if( name.equals("navigation-name") )
            {
                navigationName = child.getTextTrim();
            }
            else if( name.equals("app-icon"))
            {
                VersionResource.setProductSuiteAppImageLocation(child.getTextTrim());
            }
            else if( name.equals("splash-image") )
            {
                VersionResource.setProductSuiteImageLocation(child.getTextTrim());
            } 
            else if( name.equals("logo-button") )
            {
                parseLogoButton(child);
            }
            else if( name.equals("about-dialog") )
            {
                parseAboutDialog(child);
            }
        }
    }
    
    /**
     * Each child is tested against all three names independently; text is trimmed, and a later
     * duplicate tag overwrites the earlier value.
     */
    private static void parseLogoButton( Element logoButtonTag )
    {
        List<Element> children = logoButtonTag.getChildren();
        for( int i=0; i<children.size(); i++ )
        {
            Element child = children.get(i);
            String name = child.getName();
            if( name.equals("button-icon") )
                buttonImage = child.getTextTrim();
            if( name.equals("mouse-over-text") )
                buttonToolTip =  child.getTextTrim();
            if( name.equals("click-action") )
                buttonURL = child.getTextTrim();
        }
    }
    
    /**
     * Values go straight to VersionResource rather than into fields of this class; a duplicate tag
     * overwrites the earlier value.
     */
    private static void parseAboutDialog( Element aboutDialogTag )
    {
        List<Element> children = aboutDialogTag.getChildren();
        for( int i=0; i<children.size(); i++ )
        {
            Element child = children.get(i);
            String name = child.getName();
            if( name.equals("company-name"))
                VersionResource.setCompanyName(child.getTextTrim());
            if( name.equals("company-url") )
                VersionResource.setCompanyURL(child.getTextTrim());
            if( name.equals("support-prot") )
                VersionResource.setSupportProtocol(child.getTextTrim());
            if( name.equals("support-url") )
                VersionResource.setSupportURL(child.getTextTrim());
            if( name.equals("company-city-address") )
                VersionResource.setCompanyCityAddress(child.getTextTrim());
            if( name.equals("company-street-address") )
                VersionResource.setCompanyStreetAddress(child.getTextTrim());
            if( name.equals("company-support-email") )
                VersionResource.setSupportEmail(child.getTextTrim());
        }
    }
    
    public static String getTreeRootName()
    {
        return navigationName;
    }

    public static boolean isBrandedApp()
    {
        return( root != null && !error );
    }
    
    /**
     * Returns the cached text if it is non-empty, the empty cache if nothing was parsed, and
     * otherwise renders it; for example, a root a holding a leaf b with text x gives "<a>\n
     * <b>x</b>\n</a>\n".
     */
    public static String xmlToString()
    {
        return ( xmlAsString.length()>0 || root == null ) ? xmlAsString : toString(root,"");
    }
    
    /**
     * Appends to the static cache rather than to a local buffer and returns the whole accumulated
     * text; elements with children recurse with two more spaces of indent, leaves are written on
     * one line with trimmed text, and attributes are not emitted.
     */
    private static String toString( Element elem, String indent )
    {
        Iterator<Element> iter = elem.getChildren().iterator();
        xmlAsString += indent + "<" + elem.getName() + ">\n";
        while( iter.hasNext() )
        {
            Element child = iter.next();
            String space = indent + "  ";
            if( child.getChildren().size() > 0 )
                toString(child,space);
            else
            {
                String name = child.getName();
                xmlAsString += space + "<" + name + ">" + child.getTextTrim() + "</" + name + ">\n";
            }
        }
        xmlAsString += indent + "</" + elem.getName() + ">\n";
        return xmlAsString;
    }
}
