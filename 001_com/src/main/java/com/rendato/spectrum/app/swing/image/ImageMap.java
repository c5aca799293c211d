package com.rendato.spectrum.app.swing.image;

import com.rendato.util.MutableDouble;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This utility class manages the lookup of images given a resource key.
 * It also caches the loaded images to give better performance then
 * referencing the images on disk every time. With even more caching, zoomed
 * version of the images is cached for each zoom level and saved in a map as well.
 */
public class  ImageMap {

  // Option flags to be used with getImage
  public static final int   SCALE_STRETCH = 0;
  /**
   * Any scaleType other than SCALE_TOFIT behaves as SCALE_STRETCH.
   */
  public static final int   SCALE_TOFIT = 1;

    /**
     * A map holding the scaled images of various zoom levels. The outer map is double based on the scale
     * percentage of each child map. The child map holds map mapping the resource path to the image icon.
     */
    private static Map< MutableDouble, Map< String, ImageIcon >>       scaledImageMap = new Hashtable< MutableDouble, Map< String, ImageIcon >>();

    /**
     * Keyed by icon identity (ImageIcon keeps Object's equals), so distinct icons keep separate
     * tool tips. Keys are held weakly, so an entry goes once its icon is no longer used.
     */
    private static Map<Icon, String> toolTipMap = new WeakHashMap<Icon, String>();

    /** Scratch objects to be resused */
    private static MutableDouble                                       searchDouble = new MutableDouble( 0.0 );

    /**
     * Retrievers are asked in insertion order, so the JAR retriever added at class load always
     * gets the first try at locations it handles.
     */
    private static       List<ImageRetriever>  retrieverList = new ArrayList<ImageRetriever>();

    // Supported image types. Some JREs claim to support image types that
    // they really don't.  This list will prevent them from throwing NPEs,
    // allowing the ImageIcon constructors to throw exception instead.
    private static final String  supportedImageTypes[] =
                                { ".png", ".gif", ".jpg", ".jpeg", ".bmp", ".ico" };

    static {
    // The default image retriever. Always load resources from the JAR.
    addRetriever( new JarImageRetriever() );
  }


  /**
   * Adds an image retrieval mechanism. This is in addition to the JAR
   * retriever set up by default.
   */
  public static void addRetriever( ImageRetriever retriever ) {
    if ( ImageDebug.debugOn() ) {
      ImageDebug.log( "ImageMap: Add Retriever: " + retriever );
    }

    retrieverList.add( retriever );
  }

  /**
   * Returns the image based on the given resource location.
   *
   * @param imageLocation The resource path or it's full path
   * @return The resource associated with the given path.
   */
  public static ImageIcon getImage( String imageLocation ) {
    return getImage( imageLocation, 1.0 );
  }

  /**
     * Returns the image based on the given resource location, optionally zoomed.
     *
     * @param imageLocation The resource path or it's full path
     * @param zoomScale The zoomed mount to return the image
     * @return The resource associated with the given path.
     */
    public static ImageIcon getImage( String imageLocation, double zoomScale ) {
    ImageIcon retImage = null;

    // Some JREs throw NP Exceptions for certain "bad" internal image files.
    // So we need to pre-filter the filenames to only attempt paths with names
    // we believe are image types, to prevent these exceptions from being
    // thrown
    int lastDot = imageLocation.lastIndexOf(".");
    // A dot at or after length minus 5 marks an extension of up to four characters. For "a/b.jpeg"
    // (length 8), imageDot is 3 and lastDot is 3, so the suffix is checked. imageLocation must not
    // be null here.
    int imageDot = imageLocation.length() - 5;
    // If the dot doesn't exist, or the last dot is within a file extension
    // of 5 characters
    if (lastDot == -1 || lastDot >= imageDot) {
      // A name with no dot never ends in a supported suffix, so it always returns null. Names
      // whose last dot lies earlier pass unfiltered.
      boolean not_supported = true;
      for (int i=0; i<supportedImageTypes.length; i++) {
        String tmp_string = imageLocation.toLowerCase(Locale.ENGLISH);
        if (tmp_string.endsWith(supportedImageTypes[i])){
          not_supported = false;
          break;
        }
      }
      if (not_supported) {
        if ( ImageDebug.debugOn() ) {
          ImageDebug.log( "ImageMap: not an image \"" + imageLocation + "\"" );
        }
        return retImage;
      }
    }

    Map< String, ImageIcon>   map;
    // The shared scratch key is set and read under its own lock so another thread cannot change it
    // mid-lookup.
    synchronized ( searchDouble ) {
      searchDouble.setValue( zoomScale );
      map = scaledImageMap.get( searchDouble );

      // Lookup the cached image
      if ( map != null ) {
        retImage = map.get( imageLocation );
      } else {
        map = Collections.synchronizedMap( new HashMap< String, ImageIcon>() );
        // A new MutableDouble is stored as the key because the scratch key is mutated on every
        // lookup.
        scaledImageMap.put( new MutableDouble( zoomScale ), map );
      }
    }

    // Lookup the image and cache it for future use.
    if ( retImage == null ) {
      // Only successful loads are cached, so a failing location is retrieved again on every call.
      retImage = retrieveImage( imageLocation );

      Thread      me = Thread.currentThread();
      // Polls every 100 ms up to 50 times, about 5 seconds. An interrupted wait is logged and not
      // counted.
      int         numAttempts = 0;

      // Let it take 5 seconds to load...
      while ( retImage != null
              && retImage.getImageLoadStatus() == MediaTracker.LOADING
              && numAttempts < 50 ) {
        try {
          synchronized ( me ) {
            me.wait( 100L );
          }
          numAttempts++;
        }
        catch ( Exception e ) {
          if( ImageDebug.debugOn() ) {
            ImageDebug.log( "ImageMap: Waiting for image to load: \"" + imageLocation + "\"" );
          }
        }
      }

      // Still LOADING after the wait counts as failure, like ERRORED and ABORTED: null is returned
      // and nothing is cached.
      if ( retImage != null
           && retImage.getImageLoadStatus() != MediaTracker.LOADING
           && retImage.getImageLoadStatus() != MediaTracker.ERRORED
           && retImage.getImageLoadStatus() != MediaTracker.ABORTED ) {

        // Unscaled images are fine to cache here
        if( zoomScale == 1.0 ) {
          map.put( imageLocation, retImage );
          setToolTipText(imageLocation, retImage);
        }
        // This can only be a zoomed image
        else {

          // Sizes truncate toward zero: a 16x16 icon at 0.5 gives 8x8, while at 0.05 it gives 0x0
          // and is dropped.
          int   scaledWidth = (int)( retImage.getIconWidth() * zoomScale );
          int   scaledHeight = (int)( retImage.getIconHeight() * zoomScale );

          // We can only scale image that have width and height > 0
          if ( scaledWidth != 0 && scaledHeight != 0 ) {
            Image               nonScaledImage = retImage.getImage();
            Image               scaledImage =
              nonScaledImage.getScaledInstance(  scaledWidth,
                                                 scaledHeight,
                                                 Image.SCALE_SMOOTH );
            // The retrieved icon is changed in place and cached only under this zoom level.
            retImage.setImage( scaledImage );

            // Cache it
            map.put( imageLocation, retImage );
            setToolTipText(imageLocation, retImage);

          } else {
            // Too small to scale: returns null and caches nothing.
            retImage = null;
          }
        }
      } else {
        retImage = null;

        if ( ImageDebug.debugOn() ) {
          ImageDebug.log( "ImageMap: Unable to load image: \"" + imageLocation + "\"" );
        }
      }
    }

    return retImage;
  }


  /**
   * Returns the image based on the given resource location, but ensure that
   * it fits the required targed width and height. Also, do not cache the image.
   *
   * @param imageLocation The resource path or it's full path
   * @return The resource associated with the given path.
   */
  public static ImageIcon getImage( String imageLocation,
                      int width, int height,
                      boolean cacheIt, int scaleType ) {
    // Retrieves anew on every call and stores nothing in scaledImageMap, only a tool tip.
    ImageIcon retImage = null;

    retImage = retrieveImage( imageLocation );

    // Unlike the zoom overload there is no wait, and a LOADING status is not rejected.
    if ( retImage != null
         && retImage.getImageLoadStatus() != MediaTracker.ERRORED
         && retImage.getImageLoadStatus() != MediaTracker.ABORTED ) {

      boolean requireScale = false;
      // Only shrinks. The dimension that overshoots more in proportion is fitted and the other is
      // derived from the aspect ratio: 200x100 into 50x50 overshoots x by a factor of 4 and y by 2,
      // so height becomes 100*50/200 = 25, giving 50x25.
      if( scaleType == SCALE_TOFIT ) {
        if( retImage.getIconWidth() > width ) requireScale = true;
        if( retImage.getIconHeight() > height ) requireScale = true;
        if( requireScale ) {
          // With equal proportions, the height is derived from the width.
          if( (double)height / retImage.getIconHeight() < (double)width / retImage.getIconWidth() ) {
            width = (int)( ( retImage.getIconWidth() * height )  / ( double )retImage.getIconHeight() );
          }
          else {
            height = (int)( ( retImage.getIconHeight() * width )  / ( double )retImage.getIconWidth() );
          }
        }
      }
      else {
        // Any size mismatch scales to exactly width by height, ignoring aspect ratio.
        if( retImage.getIconWidth() != width || retImage.getIconHeight() != height ) requireScale = true;
      }

      if ( requireScale ) {
        Image               nonScaledImage = retImage.getImage();
        Image               scaledImage = nonScaledImage.getScaledInstance( width, height, Image.SCALE_SMOOTH );

        // Release the resources of the original image before replacing it.
        Image   oldImage = retImage.getImage();

        oldImage.flush();
        retImage.setImage( scaledImage );
      }
      setToolTipText(imageLocation, retImage);
    } else {
      retImage = null;

      if ( ImageDebug.debugOn() ) {
        ImageDebug.log( "ImageMap: Unable to load image: \"" + imageLocation + "\"" );
      }
    }

    return retImage;
  }


  /**
   * Returns the image based on the severity of the node.
   *
   * @param iNodeClassID The numeric class id of the node
   * @param state The node severity to get
   * @param isTreeNode If this image is to be used in a tree
   * @return The state image to use with this node
   */
  public static ImageIcon getImage( int iNodeClassID,
                                    DefaultTopoNodeUI.NodeSeverity state,
                                    boolean isTreeNode) {
    // Node images share the 1.0 zoom map with location keys. The key joins the values, for example
    // class id 12 and tree flag true give "12" + severity text + "true".
    ImageIcon retImage = null;

    // Build up the key for the map for this node lookup
    String    mapKey = String.valueOf( iNodeClassID ) + state.toString()+Boolean.toString(isTreeNode);

    Map< String, ImageIcon>   map;
    synchronized ( searchDouble ) {
      searchDouble.setValue( 1.0 );
      map = scaledImageMap.get( searchDouble );

      // Lookup the cached image
      if ( map != null ) {
        retImage = map.get( mapKey );
      } else {
        map = Collections.synchronizedMap( new HashMap< String, ImageIcon>() );
        scaledImageMap.put( new MutableDouble( 1.0 ), map );
      }
    }

    if ( retImage != null )
      return retImage;

    if (isTreeNode) // ask for smaller image
      retImage = DefaultTopoNodeUI.getCIStateLeafImageIcon(iNodeClassID,state);
    else
      retImage = DefaultTopoNodeUI.getCIStateImageIcon(iNodeClassID,state);


    // Unlike the location lookups, a LOADING status is accepted and cached here.
    if ( retImage != null
         && retImage.getImageLoadStatus() != MediaTracker.ERRORED
         && retImage.getImageLoadStatus() != MediaTracker.ABORTED ) {
      map.put( mapKey, retImage );
    } else {
      retImage = null;

      if ( ImageDebug.debugOn() ) {
        ImageDebug.log( "ImageMap: Unable to load image: "
                        + "class=\"" + iNodeClassID + "\", "
                        + "status=\"" + state.toString() + "\", "
                        + "isTreeNode=\"" + Boolean.toString(isTreeNode));
      }
    }

    return retImage;
  }

  /**
   * Retrieves the image in an ImageIcon for the given resource, asking each
   * registered retriever in turn until one returns an image.
   */
  private static ImageIcon retrieveImage( String imageLocation ) {
    ImageIcon retImage = null;

    if ( imageLocation != null ) {
      Iterator<ImageRetriever>              retIter = retrieverList.iterator();
      ImageRetriever                        ir;

      // Stops at the first non-null icon, even one whose load ERRORED; later retrievers are not
      // tried.
      while ( retIter.hasNext() && retImage == null ) {
        ir = retIter.next();

        if ( ir.handlesLocation( imageLocation ) ) {
          retImage = ir.retrieveImage( imageLocation );
        }
      }
    }

    return retImage;
  }

    /**
     * Stores the tool tip text for the given icon, if a resource string exists for it.
     *
     * @param imageLocation The resource path to retrieve the resoruce string.
     * @param imageIcon The icon to associate the tool tip text with.
     */
    private static void setToolTipText(String imageLocation, Icon imageIcon) {

        String toolTipTag = imageLocation + "_tooltip" ;
        String toolTip =
            ResourceManager.getString( toolTipTag , LocaleManager.getApplicationLocale() );
        // A result equal to the tag is treated as no resource string; only a different result is
        // stored.
        if( false == toolTipTag.equals(toolTip) ) {
            toolTipMap.put(imageIcon, toolTip);
        }
    }

    /**
     * Gets the tool tip text stored for the given icon.
     *
     * @param imageIcon The icon whose tool tip text is requested.
     */
    public static String getToolTipText( Icon imageIcon ) {
        // Returns null for icons never given a tool tip, since lookup is by identity.
        return toolTipMap.get(imageIcon);
    }
}
