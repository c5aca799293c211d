package com.rendato.spectrum.app.swing.image;

import javax.swing.ImageIcon;

/**
 * This interface allows plugging in different mechanism for retrieving images
 * for the {@link ImageMap}.
 */
public interface ImageRetriever {

  /**
   * Return true if this retriever would be responsible for retrieving the specified
   * image.
   */
  public boolean handlesLocation ( String imageLocation );

  /**
   * Retrieves the image at the given location.
   */
  public ImageIcon retrieveImage ( String imageLocation );
}
