package com.rendato.spectrum.app.swing.image;

import java.io.File;
import java.net.URI;

import javax.swing.ImageIcon;

/**
 * Retrieves images from the given directory on the local disk.
 */
public class DiskImageRetriever implements ImageRetriever {

  protected File imageDir = null;

  /**
   * Leaves imageDir null; new File(null, location) then resolves the location on its own.
   */
  DiskImageRetriever() {
    // Only for subclasses!
  }

  /** Sets the parent directory to search for images. */
    public DiskImageRetriever( String imageDirectory ) {
        imageDir = new File( imageDirectory );

        // A missing or non-directory path is only logged, not rejected. Later lookups against it
        // find no files and return null.
        if( imageDir == null || !imageDir.isDirectory() ) {
            if( ImageDebug.debugOn() ) {
                ImageDebug.log( "DiskImageRetriever: ERROR opening directory: \""
                                + imageDirectory + "\"" );
            }
        }
  }

    /**
     * Returns true if this retriever could handle the specified resource. Meaning if it's not
     * starting with the http:// string.
     *
     * @param imageLocation The location of the resource on disk
     * @return true if this retriever handles the resource
     */
    @Override
    public boolean handlesLocation ( String imageLocation ) {
        boolean possibleCouldHandleIt = true;

        if ( imageLocation.startsWith( "http://" ) ) {
            possibleCouldHandleIt = false;
        }

        return possibleCouldHandleIt;
    }


  /**
   * Finds the resource in the parent directory specified in the constructor.
   *
   * @return the image, or null if it could not be found or loaded.
   */
  @Override
  public ImageIcon retrieveImage ( String imageLocation ) {
      ImageIcon retImage = null;

      File imageFile = new File( imageDir, imageLocation );

      // Missing files and directories give a null result rather than an exception.
      if( imageFile == null || imageFile.isFile() == false ) {
          if ( ImageDebug.debugOn() ) {
              ImageDebug.log ( "DiskImageRetriever: Unable to retrieve"
                                   + "image: \"" + imageLocation
                                   + ( imageDir != null
                                       ? "\" with parent directory: \"" + imageDir.getAbsolutePath ()
                                       : "" )
                                   + "\" file is not found or unreadable." );
          }
      } else {
          try {
              URI       uri = imageFile.toURI ();
              // Loads through a file URI; any failure is logged and the result stays null.
              retImage = new ImageIcon ( uri.toURL () );
          }
          catch ( Exception e ) {
              if ( ImageDebug.debugOn() ) {
                  ImageDebug.log ( "DiskImageRetriever: Unable to retrieve"
                                       + "image: \"" + imageLocation
                                       + ( imageDir != null
                                           ? "\" with parent directory: \"" + imageDir.getAbsolutePath ()
                                           : "" ) +
                                       "\" with exception: " + e.getMessage() );
              }
          }
      }

      return retImage;
  }
}
