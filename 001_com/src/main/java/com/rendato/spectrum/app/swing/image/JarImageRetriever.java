package com.rendato.spectrum.app.swing.image;

import javax.swing.ImageIcon;

/**
 * Retrieves the images from the class path through the class loader.
 */
public class JarImageRetriever implements ImageRetriever {

  /**
   * Package-private; ImageMap registers one when its class loads.
   */
  JarImageRetriever() {
  }

  /**
   * Returns true if this retriever could handle the specified resource, meaning the
   * resource is not starting with a '/' and is not an HTTP address.
   *
   * @return true if this retriever handles the resource
   */
  @Override
  public boolean handlesLocation ( String imageLocation ) {
    boolean possibleCouldHandleIt = true;

    // A leading "/" is refused because class-loader resource names are relative to the class path
    // root.
    if ( imageLocation.startsWith( "/" ) || imageLocation.startsWith( "http://" ) ) {
      possibleCouldHandleIt = false;
    }

    return possibleCouldHandleIt;
  }


  /**
   * Retrieves the image from the JAR file using the ClassLoader and a normal image
   * resource request.
   *
   * @return the image, or null if it could not be retrieved.
   */
  @Override
  public ImageIcon retrieveImage ( String resource ) {
    ImageIcon   retImage = null;

    try {
      // A missing resource gives a null URL. The ImageIcon constructor then throws, and the catch
      // below leaves the result null.
      retImage = new ImageIcon( JarImageRetriever.class.getClassLoader().getResource( resource ) );
    }
    catch ( Exception e ) {
      if ( ImageDebug.debugOn() ) {
        ImageDebug.log( "JarImageRetriever: Unable to retrieve image: \"" + resource + "\" with exception: "
                        + e.getMessage() );
      }
    }

    return retImage;
  }
}
