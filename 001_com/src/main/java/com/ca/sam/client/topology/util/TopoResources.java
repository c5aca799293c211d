package com.ca.sam.client.topology.util;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.topology.ProxyFSV;
import com.ca.sam.common.topology.servlet.GetFileRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

import sun.awt.image.ToolkitImage;

public abstract class TopoResources
{
    /**
     * Every lookup in this class prepends this prefix; for example getKeyWithPrefix("copy") gives
     * "com.ca.sam.client.topology.copy".
     */
    public static final String          PREFIX                          = "com.ca.sam.client.topology.";                              //$NON-NLS-1$

    private static final String         IMAGE_PATH_SAM                  = "com/ca/sam/client/images/";             //$NON-NLS-1$
    private static final String         IMAGE_PATH_APR                  = "com/rendato/spectrum/app/images/";
    /**
     * The toolbar IconSets below take this folder, the PNG extension and a base name as separate
     * arguments.
     */
    private static final String         IMAGE_PATH_PM                   = IMAGE_PATH_SAM + "topotbar/icons/";
    private static final String         IMAGE_PATH_DC                   = IMAGE_PATH_SAM + "decal/";
    private static final String         PNG                             = "png";
    // toolbar buttons
    public static final IconSet         IS_LAYOUT                       = new IconSet( IMAGE_PATH_PM, PNG, "layout-selector" );        //$NON-NLS-1$
    public static final IconSet         IS_CI_FILTER                    = new IconSet( IMAGE_PATH_PM, PNG, "condition-filter" );       //$NON-NLS-1$
    public static final IconSet         IS_REL_FILTER                   = new IconSet( IMAGE_PATH_PM, PNG, "relation-filter" );        //$NON-NLS-1$
    public static final IconSet         IS_DELETE                       = new IconSet( IMAGE_PATH_PM, PNG, "delete-objects" );         //$NON-NLS-1$
    public static final IconSet         IS_INFO                         = new IconSet( IMAGE_PATH_PM, PNG, "info-toggle" );            //$NON-NLS-1$
    public static final IconSet         IS_UNDO                         = new IconSet( IMAGE_PATH_PM, PNG, "undo-action" );            //$NON-NLS-1$
    public static final IconSet         IS_REDO                         = new IconSet( IMAGE_PATH_PM, PNG, "redo-action" );            //$NON-NLS-1$
    public static final IconSet         IS_DEL_BENDS                    = new IconSet( IMAGE_PATH_PM, PNG, "delete-bends" );           //$NON-NLS-1$
    public static final IconSet         IS_IZOOM                        = new IconSet( IMAGE_PATH_PM, PNG, "interactive-zoom" );       //$NON-NLS-1$
    public static final IconSet         IS_LINK_NAV                     = new IconSet( IMAGE_PATH_PM, PNG, "link-nav" );               //$NON-NLS-1$
    public static final IconSet         IS_PAN_VIEW                     = new IconSet( IMAGE_PATH_PM, PNG, "pan-view" );               //$NON-NLS-1$
    public static final IconSet         IS_SELECT                       = new IconSet( IMAGE_PATH_PM, PNG, "select-objects" );         //$NON-NLS-1$
    public static final IconSet         IS_MARQ_ZOOM                    = new IconSet( IMAGE_PATH_PM, PNG, "marquee-zoom" );           //$NON-NLS-1$
    public static final IconSet         IS_EDGE_TOOL                    = new IconSet( IMAGE_PATH_PM, PNG, "edge-tool" );              //$NON-NLS-1$
    public static final IconSet         IS_SAVE_TOPO                    = new IconSet( IMAGE_PATH_PM, PNG, "save-layout" );            //$NON-NLS-1$
    public static final IconSet         IS_COMPLEXITY                   = new IconSet( IMAGE_PATH_PM, PNG, "topo-complexity" );        //$NON-NLS-1$
    public static final IconSet         IS_REFRESH                      = new IconSet( IMAGE_PATH_PM, PNG, "refresh-layout" );         //$NON-NLS-1$
    public static final IconSet         IS_ZOOM_LEVEL                   = new IconSet( IMAGE_PATH_PM, PNG, "zoom-level" );             //$NON-NLS-1$
    public static final IconSet         IS_OVER_WIN                     = new IconSet( IMAGE_PATH_PM, PNG, "overview-window" );        //$NON-NLS-1$
    public static final IconSet         IS_ITEM_SPOT                    = new IconSet( IMAGE_PATH_PM, PNG, "item-spotlight" );         //$NON-NLS-1$
    public static final IconSet         IS_VALIDATE                     = new IconSet( IMAGE_PATH_PM, PNG, "validate-service" );       //$NON-NLS-1$
    public static final IconSet         IS_COPY                         = new IconSet( IMAGE_PATH_PM, PNG, "copy" );                   //$NON-NLS-1$
    public static final IconSet         IS_HELP                         = new IconSet( IMAGE_PATH_PM, PNG, "help" );                   //$NON-NLS-1$
    public static final IconSet         IS_TEST                         = new IconSet( IMAGE_PATH_PM, PNG, "test" );                   //$NON-NLS-1$

    /**
     * Static initializers run in textual order. The IconSet fields above are built before this
     * bundle is registered, and the Icon and Image fields below are built after it, so moving this
     * block changes that order.
     */
    static
    {
        ResourceManager.addResourceBundle( "com.ca.sam.client.topology.package" );                                               //$NON-NLS-1$
    }

    public static final Icon            ICON_LAYOUT_CIRC                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "circular.gif" );                                   //$NON-NLS-1$
    public static final Icon            ICON_LAYOUT_HIER                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "hierarchical.gif" );                               //$NON-NLS-1$
    public static final Icon            ICON_LAYOUT_ORTH                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "orthogonal.gif" );                                 //$NON-NLS-1$
    public static final Icon            ICON_LAYOUT_SYMM                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "symmetric.gif" );                                  //$NON-NLS-1$
    public static final Icon            ICON_LAYOUT_GRID                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "disconnected.gif" );                               //$NON-NLS-1$
    public static final Icon            ICON_GRID_NONE                  = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "noGrid.gif" );                                     //$NON-NLS-1$
    public static final Icon            ICON_GRID_LINE                  = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "lineGrid.gif" );                                   //$NON-NLS-1$
    public static final Icon            ICON_GRID_POINT                 = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "tileGrid.gif" );                                   //$NON-NLS-1$
    public static final Icon            BLACK_SQUARE                    = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "blackSquare.png" );                                //$NON-NLS-1$
    public static final Icon            BLUE_SQUARE                     = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "blueSquare.png" );                                 //$NON-NLS-1$
    public static final Icon            GREY_SQUARE                     = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "greySquare.png" );                                 //$NON-NLS-1$
    public static final Icon            MAROON_SQUARE                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "maroonSquare.png" );                               //$NON-NLS-1$
    public static final Icon            ORANGE_SQUARE                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "orangeSquare.png" );                               //$NON-NLS-1$
    public static final Icon            PURPLE_SQUARE                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "purpleSquare.png" );                               //$NON-NLS-1$
    public static final Icon            RED_SQUARE                      = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "redSquare.gif" );                                  //$NON-NLS-1$
    public static final Icon            ICON_FIT_IN_CANVAS              = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "fitInCanvas.gif" );                                //$NON-NLS-1$
    public static final Icon            ICON_AUTO_CENTER                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "autoCenter.png" );                                //$NON-NLS-1$
    public static final Icon            ICON_AUTO_FIT                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "autoFit.png" );                                      //$NON-NLS-1$
    public static final Icon            ICON_INSPVIEW_WIN               = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "inspect.gif" );                                    //$NON-NLS-1$
    public static final Icon            ICON_TOOL_REGION                = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "rectangle.gif" );                                  //$NON-NLS-1$
    public static final Icon            ICON_ROUTING                    = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "routing.gif" );                                    //$NON-NLS-1$
    public static final Icon            ICON_POLICY_CREATE              = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "policyCreateRollover.png" );                              //$NON-NLS-1$
    public static final Icon            ICON_CLEAR                      = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "ClearRollover.png" );                                     //$NON-NLS-1$
    public static final Icon            ICON_GROUP                      = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "importRollover.png" );                                 //$NON-NLS-1$
    public static final Icon            ICON_UNGROUP                    = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "exportRollover.png" );                                 //$NON-NLS-1$
    public static final Icon            ICON_HOW_TO                     = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "InfoRollover.png" );                                  //$NON-NLS-1$
    public static final Icon            ICON_PING                       = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_APR + "PingRollover.png" );                                  //$NON-NLS-1$
    public static final Icon            ICON_GEAR_GRA                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_gray.png" );                         //$NON-NLS-1$
    public static final Icon            ICON_GEAR_GRN                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_green.png" );                        //$NON-NLS-1$
    public static final Icon            ICON_GEAR_YEL                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_yellow.png" );                       //$NON-NLS-1$
    public static final Icon            ICON_GEAR_ORN                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_orange.png" );                       //$NON-NLS-1$
    public static final Icon            ICON_GEAR_RED                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_red.png" );                          //$NON-NLS-1$
    public static final Icon            ICON_GEAR_BUR                   = MenuConfigFactory.getToolBarIcon( IMAGE_PATH_SAM + "cell_service_burgundy.png" );                     //$NON-NLS-1$
    // topology images
    public static final Image           DECAL_DIAGNOSTIC                = null;
    /**
     * The leading "/" makes Class.getResourceAsStream resolve the path from the classpath root.
     * Without it the path would be looked up relative to this class's package and would not be
     * found.
     */
    public static final Image           DECAL_LOFIDELTY                 = loadImage( "/" + IMAGE_PATH_DC + "lofi.png" );                               //$NON-NLS-1$
    public static final Image           DECAL_MAINTENANCE               = loadImage( "/" + IMAGE_PATH_DC + "maintenance.png" );                        //$NON-NLS-1$
    public static final Image           DECAL_TEMPLATE                  = loadImage( "/" + IMAGE_PATH_DC + "template.png" );                           //$NON-NLS-1$
    public static final Image           DECAL_TESTING                   = loadImage( "/" + IMAGE_PATH_DC + "test.png" );                               //$NON-NLS-1$
    public static final Image           DECAL_UNMANAGED                 = null;
    public static final Image           UNFOLD_NODE                     = loadImage( "/" + IMAGE_PATH_DC + "expand.png" );                             //$NON-NLS-1$
    /**
     * The cache starts empty; s_lastBgImage being null is what forces the first fetch, not the
     * value of the name.
     */
    private static String               s_lastBgName                    = "";                                                          //$NON-NLS-1$
    private static Image                s_lastBgImage                   = null;

    
    protected static Image loadImage( final String strImagePath )
    {
        // Only one read call fills this buffer, so at most 4096 bytes of the resource reach the
        // image. The whole buffer is handed to createImage, including any unused tail past count.
        final int MAX_IMAGE_SIZE = 4096;
        Image img = null;
        int count = 0;
        // This is null when no resource exists at the path; that case falls through to "Couldn't
        // find file" and returns null.
        final InputStream resStream = TopoResources.class.getResourceAsStream( strImagePath );
        BufferedInputStream imgStream = ( null == resStream ) ? null : new BufferedInputStream( resStream );

        if ( null != imgStream )
        {
            final byte[] buf = new byte[ MAX_IMAGE_SIZE ];

            try
            {
                count = imgStream.read( buf );
                imgStream.close();
            }
            catch ( final IOException ioe )
            {
                System.err.println( "Couldn't read stream from file: " + strImagePath ); //$NON-NLS-1$

                return null;
            }

            // A zero-length or failed read returns null rather than creating an empty image.
            if ( count <= 0 )
            {
                System.err.println( "Empty file: " + strImagePath ); //$NON-NLS-1$

                return null;
            }

            // Toolkit.createImage returns at once and decodes asynchronously, so the image is not
            // usable yet at this point.
            img = Toolkit.getDefaultToolkit().createImage( buf );
            try
            {
                // getHeight returns -1 until the toolkit has decoded enough of the image to know
                // its size. This polls in 25 ms steps until then or until loading fails.
                while ( -1 == img.getHeight( null ) )
                {
                    if ( 0 != ( Toolkit.getDefaultToolkit().checkImage( img, -1, -1, null ) & ( ImageObserver.ERROR | ImageObserver.ABORT ) ) )
                        throw new IOException( "Image could not be loaded" ); //$NON-NLS-1$
                    Thread.sleep( 25 );
                }

                if ( -1 != img.getHeight( null ) )
                    img = getImage( img );

            }
            catch ( final Throwable th )
            {
                ErrorLog.log( "Failed to obtain image.  file=" + strImagePath );
                ErrorLog.log( "ex: " + th.toString() );
            }

            return img;
        }

        System.err.println( "Couldn't find file: " + strImagePath );

        return null;
    }


    /**
     * Get a resource key with a prefix defined for this class.
     * 
     * @param strKey
     *            a key
     * @return a resource key with the prefix
     */
    public static String getKeyWithPrefix( final String strKey )
    {
        return PREFIX + strKey;
    }

    /**
     * This is true only when a "{" is followed somewhere later by a "}"; a "}" that comes before
     * the first "{" does not count. It must agree with getEmbeddedValues, getEmbeddedFormat and
     * getStr(String), which all use the same first-pair rule.
     */
    public static boolean hasEmbeddedValue( final String strKey )
    {
        boolean ret = false;

        final int iPosLeftBrace = strKey.indexOf( "{" );
        if ( -1 != iPosLeftBrace )
        {
            final int iPosRightBrace = strKey.indexOf( "}", iPosLeftBrace );
            if ( -1 != iPosRightBrace )
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * For "trap.id.{id,name}" this returns {"id", "name"}. It returns null when there is no brace
     * pair. Values are split on "," and are not trimmed, so "{a, b}" gives "a" and " b".
     */
    public static String[] getEmbeddedValues( final String strKey )
    {
        String[] ret = null;

        final int iPosLeftBrace = strKey.indexOf( "{" );
        if ( -1 != iPosLeftBrace )
        {
            final int iPosRightBrace = strKey.indexOf( "}", iPosLeftBrace );
            if ( -1 != iPosRightBrace )
            {
                ret = strKey.substring( iPosLeftBrace + 1, iPosRightBrace ).split( "," );
            }
        }

        return ret;
    }

    /**
     * For "trap.id.{id,name}" this returns "trap.id.", which is the key with the first brace pair
     * cut out. When there is no brace pair it returns "" instead of the key.
     */
    public static String getEmbeddedFormat( final String strKey )
    {
        String ret = "";

        final int iPosLeftBrace = strKey.indexOf( "{" );
        if ( -1 != iPosLeftBrace )
        {
            final int iPosRightBrace = strKey.indexOf( "}", iPosLeftBrace );
            if ( -1 != iPosRightBrace )
            {
                ret = strKey.substring( 0, iPosLeftBrace ) + strKey.substring( iPosRightBrace + 1 );
            }
        }

        return ret;
    }

    /**
     * Get a combination of modifier and accelerator keys mapped to a menu action.
     * 
     * @param strKey
     *            a key of the mapping
     * @return a hot key (an accelerator key with a modifier key mask)
     */
    public static int getHotKey( final String strKey )
    {
        // Callers pass the key without the prefix; passing an already prefixed key would double
        // the prefix.
        return ResourceManager.getHotKey( PREFIX + strKey );
    }

    /**
     * Get a string for a menu item, button of tool bar.
     * 
     * @param strKey
     *            a key
     * @return a string for a menu item
     */
    public static String getMenuString( final String strKey )
    {
        return ResourceManager.getMenuString( PREFIX + strKey );
    }

    /**
     * Get the string of a key that may contain embedded values. For example, "trap.id.{id,name}" is looked up as the key "trap.id." and
     * formatted with the values "id" and "name". A key without embedded values is formatted without values.
     * 
     * @param strKey
     *            String
     * @return Formatted string.
     */
    public static String getStr( final String strKey )
    {
        // Only the first "{...}" pair is read. Any later braces stay in the tag and are looked up
        // as literal text.
        final int iPosLeftBrace = strKey.indexOf( "{" );
        if ( -1 != iPosLeftBrace )
        {
            final int iPosRightBrace = strKey.indexOf( "}", iPosLeftBrace );
            if ( -1 != iPosRightBrace )
            {
                final String[] strParams = strKey.substring( iPosLeftBrace + 1, iPosRightBrace ).split( "," );
                final String strTag = strKey.substring( 0, iPosLeftBrace ) + strKey.substring( iPosRightBrace + 1 );

                // strParams is a String[], so this resolves to the String[] overload and does not
                // recurse back into this method.
                return getStr( strTag, strParams );
            }
        }

        // A key with no complete brace pair is looked up as it stands, with an empty value array.
        return ResourceManager.formatString( PREFIX + strKey, new String[] {} );
    }

    /**
     * Get a formatted string regarding the given key.
     * 
     * @param strKey
     *            a key of a resource
     * @param strVal
     *            an inserting value, a string or number
     * @return a formatted string
     */
    public static String getStr( final String strKey, final String strVal )
    {
        return ResourceManager.formatString( PREFIX + strKey, new String[] { strVal } );
    }

    /**
     * Get a formatted string regarding the given key.
     * 
     * @param strKey
     *            a key of a resource
     * @param strVal1
     *            an inserting value, a string or number
     * @param strVal2
     *            another inserting value, a string or number
     * @return a formatted string
     */
    public static String getStr( final String strKey, final String strVal1, final String strVal2 )
    {
        return ResourceManager.formatString( PREFIX + strKey, new String[] { strVal1, strVal2 } );
    }

    /**
     * Get a formatted string regarding the given key.
     * 
     * @param strKey
     *            a key of a resource
     * @param arrVal
     *            inserting values, array of string
     * @return a formatted string
     */
    public static String getStr( final String strKey, final String[] arrVal )
    {
        return ResourceManager.formatString( PREFIX + strKey, arrVal );
    }

    /**
     * Get a formatted string regarding the given key.
     * 
     * @param strKey
     *            a key of a resource
     * @param arrVal
     *            inserting values
     * @return a formatted string
     */
    public static String getStr( final String strKey, final Object[] arrVal )
    {
        return ResourceManager.formatString( PREFIX + strKey, arrVal );
    }

    /**
     * Get Background Image. The last loaded image is cached by name.
     * 
     * @param domainID
     *            domain to fetch the image from
     * @param strImageName
     *            String Image Name.
     * @param component
     *            component used to wait for the image, may be null
     * @return Image return Image.
     */

    public static Image getBgImage( final long domainID, final String strImageName, final Component component )
    {
        final TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        Image bgImage = null;
        // This is a one-entry cache keyed by name. A hit also needs a non-null image, so the first
        // call always fetches. A name whose last result was null is fetched again every time.
        if ( ( null != s_lastBgImage ) && s_lastBgName.equals( strImageName ) )
        {
            bgImage = s_lastBgImage;
        }
        else

            try
            {
                // The image is fetched from the given domain on every cache miss. Any handler
                // error, null result or unsuccessful result leaves the cache unchanged and returns
                // null.
                final GetFileRes fileRes = handler.getFile( domainID, ProxyFSV.SamMgrDir.IMAGES, strImageName );
                if ( handler.isOK() && ( null != fileRes ) && fileRes.getSuccess() )
                {
                    final byte[] imageBytes = fileRes.getFileBytes();
                    bgImage = createImage( imageBytes, component );
                    // The name and image are stored together, so the next call with the same name
                    // returns this exact Image instance.
                    s_lastBgName = strImageName;
                    s_lastBgImage = bgImage;
                }
                else
                    ErrorLog.log( "Failed to obtain image contents.  file=" + strImageName );
            }
            catch ( final Throwable th )
            {
                ErrorLog.log( "Failed to obtain image.  file=" + strImageName );
                ErrorLog.log( "ex: " + th.toString() );
            }

        return bgImage;
    }

    /**
     * Create an Image from byte array of image.
     * 
     * @param imageBytes
     * @param component
     * @return Image
     */
    public static Image createImage( final byte[] imageBytes, final Component component ) throws Exception
    {
        // Null or empty bytes return null without touching the toolkit; getBgImage caches that
        // null.
        if ( ( null == imageBytes ) || ( 1 > imageBytes.length ) )
            return null;

        final Image bgImage = Toolkit.getDefaultToolkit().createImage( imageBytes );
        // Without a component there is no MediaTracker, so the height is polled until it is known
        // or the toolkit reports that loading failed.
        if ( null == component )
        {
            while ( -1 == bgImage.getHeight( null ) )
            {
                if ( 0 != ( Toolkit.getDefaultToolkit().checkImage( bgImage, -1, -1, null ) & ( ImageObserver.ERROR | ImageObserver.ABORT ) ) )
                    throw new IOException( "Image could not be loaded" ); //$NON-NLS-1$
                Thread.sleep( 25 );
            }
        }
        else
        {
            // MediaTracker blocks until the image has finished loading or errored. An interruption
            // restores the interrupt flag and is rethrown, and a load error is thrown as an
            // exception.
            final MediaTracker mt = new MediaTracker( component );
            mt.addImage( bgImage, 0 );
            try
            {
                mt.waitForID( 0 );
            }
            catch ( final Exception e )
            {
                Thread.currentThread().interrupt();
                throw e;
            }
            if ( mt.isErrorID( 0 ) )
                throw new IOException( "Image could not be loaded" ); //$NON-NLS-1$
        }
        return bgImage;
    }

    /**
     * Only a ToolkitImage is converted, through its buffered image. Any other image, or a failed
     * conversion, returns the argument unchanged.
     */
    public static Image getImage( Image image )
    {
        try
        {
            if ( !( image instanceof ToolkitImage ) )
                return image;

            image = ( ( ToolkitImage ) image ).getBufferedImage();
        }
        catch ( final Throwable e )
        {
        }

        return image;
    }

    /*
     * Get Association Type Icon
     */
    public static Icon getAssociationTypeIcon( final int iAssocType )
    {
        // Types 1 to 6 each map to their own coloured square. Every other value, including 0 and
        // negative values, gets RED_SQUARE, so this method never returns null unless that field is
        // null.
        Icon actionIcon = null;
        switch ( iAssocType )
        {
            case 1:
                actionIcon = PURPLE_SQUARE;
                break;
            case 2:
                actionIcon = BLACK_SQUARE;
                break;
            case 3:
                actionIcon = MAROON_SQUARE;
                break;
            case 4:
                actionIcon = ORANGE_SQUARE;
                break;
            case 5:
                actionIcon = GREY_SQUARE;
                break;
            case 6:
                actionIcon = BLUE_SQUARE;
                break;
            default:
                actionIcon = RED_SQUARE;
                break;
        }

        return actionIcon;
    }
}
