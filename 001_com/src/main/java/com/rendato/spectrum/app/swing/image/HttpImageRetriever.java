package com.rendato.spectrum.app.swing.image;

import java.awt.MediaTracker;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Retrieves images by creating the URL from an HTTP protocol, host, port, and path for retrieval. The path
 * is the relative path off of the http host that the images are found.
 * A second path, customPath, can optionally be searched first on the same host.
 */
public class HttpImageRetriever implements ImageRetriever {

    /**
     * With the no-arg constructor these stay null and zero, and getFullURL then treats every
     * location as a complete URL.
     */
    protected String host = null;
    protected String protocol = null;
    protected int port = 0;
    protected String path = null;
    protected String customPath = null;

    /** For construction by subclasses. */
    public HttpImageRetriever ( ) {
        // construction from subclasses.
    }

    /**
     * Sets the host and path for retrieving files with an HTTP request.
     *
     * @param protocol The protocol used to connect to the host
     * @param host The host name where HTTP images are retrieved from
     * @param port The port used to connect to the host
     * @param path The relative path from the host on which to look for images
     */
    public HttpImageRetriever ( String protocol, String host, int port, String path ) {
        this( protocol, host, port, path, null );
    }

    /**
     * Sets the host and an additional custom path that is searched before the normal path.
     *
     * @param protocol The protocol used to connect to the host
     * @param host The host name where HTTP images are retrieved from
     * @param port The port used to connect to the host
     * @param path The relative path from the host on which to look for images
     * @param customPath The relative path from the host that is searched first
     */
    public HttpImageRetriever ( String protocol, String host, int port, String path, String customPath ) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.path = path;
        this.customPath = customPath;
    }


    /**
     * Returns true if this retriever could handle the specified resource, which is
     * any non-null, non-empty location.
     *
     * @param imageLocation The location, relative to the host/path in the constructor, of the resource to get.
     * @return true if this retriever handles the resource
     */
    @Override
    public boolean handlesLocation ( String imageLocation ) {
        // A null location gives false here rather than an exception.
        return ( imageLocation != null && imageLocation.length() > 0 );
    }


    /**
     * Retrieves a image by doing an HTTP request relative to the host and
     * path found in the constructor.
     *
     * @return the image, or null if it could not be retrieved.
     */
    @Override
    public ImageIcon retrieveImage ( String imageLocation ) {
        ImageIcon retImage = null;
        boolean customImageFound = false;

        // first look in the custom path (if defined)
        if (this.customPath != null) {

            // search the custom path for the part after 'images/', if present
            String customImageLocation = imageLocation;
            // Everything through the first "images/" is stripped so the custom path receives the
            // bare name. For example, "app/images/a/b.png" becomes "a/b.png".
            int index = customImageLocation.indexOf("images/");
            // 7 is the length of "images/". When it ends the string, the location is kept whole
            // instead of becoming empty.
            if ((index != -1) && ((index + 7) < customImageLocation.length())) {
                customImageLocation = imageLocation.substring(index + 7);
            }
            retImage = getImage(customImageLocation, this.customPath);

            // LOADING counts as found, so a custom image still arriving is not replaced by the
            // normal-path image.
            if (retImage != null && (retImage.getImageLoadStatus() == MediaTracker.COMPLETE ||
                retImage.getImageLoadStatus() == MediaTracker.LOADING)) {
                customImageFound = true;
            }
        }

        // Falls back to the normal path with the unstripped location.
        if (!customImageFound) {
            retImage = getImage(imageLocation, this.path);
        }

        return retImage;
    }


    /**
     * Retrieves a image by doing an HTTP request relative to the host and
     * path given.
     *
     * @return the image, or null if no URL could be formed or loading failed with an exception.
     */
    private ImageIcon getImage(String imageLocation, String searchPath) {

        ImageIcon retImage = null;

        java.net.URL fullURL = this.getFullURL(imageLocation, searchPath);
        if (fullURL != null)
        {
            try {
                // A failed load does not throw here: the icon comes back with an ERRORED or
                // ABORTED status, which callers must check.
                retImage = new ImageIcon( fullURL );

                // Only in debug mode is a second connection opened, to report the HTTP status of
                // the failed load.
                if ( ImageDebug.debugOn() && (
                    retImage.getImageLoadStatus() == MediaTracker.ERRORED ||
                        retImage.getImageLoadStatus() == MediaTracker.ABORTED ) ) {
                    java.net.HttpURLConnection connection =
                        ( HttpURLConnection )fullURL.openConnection();

                    try {
                        ImageDebug.log( "HttpImageRetriever: Unable to retrieve"
                                            + " image: \"" + imageLocation
                                            + "\" from URL: \"" + fullURL
                                            + "\" with HTTP error: "
                                            + connection.getResponseCode() );
                    } finally {
                        connection.disconnect();
                    }
                }
            }
            catch ( Throwable e ) {
                // An exception from the debug connection lands here after retImage was set, so the
                // icon is still returned.
                if ( ImageDebug.debugOn() ) {
                    ImageDebug.log( "HttpImageRetriever: Unable to retrieve"
                                        + " image: \"" + imageLocation
                                        + "\" from URL: \"" + fullURL
                                        + "\" with exception: "
                                        + e.getMessage() );
                }
            }
        }

        return retImage;
    }

    private URL getFullURL(String imageLocation, String searchPath) {

        URL fullURL = null;

        if (this.protocol != null && this.host != null &&
            !imageLocation.startsWith("http://") && !imageLocation.startsWith("https://")) {

            try {

              // Relative locations are appended directly, so searchPath needs its own trailing
              // slash: "img/" + "a.png" gives "img/a.png". Locations starting with "/" ignore
              // searchPath.
              if ( !imageLocation.startsWith( "/" ) ) {
                imageLocation = searchPath + imageLocation;
              }

                fullURL = new URL (this.protocol, this.host, this.port, imageLocation );
            }
            catch ( MalformedURLException e ) {

                if ( ImageDebug.debugOn() ) {
                    ImageDebug.log( "HttpImageRetriever: Unable to form URL"
                                        + " from imageLocation: \"" + imageLocation
                                        + "\" with protocol: \"" + this.protocol
                                        + "\" host: \"" + this.host
                                        + ":" + this.port +"\"");
                }
            }
        } else {

            try {

                // Needs an absolute URL here; a malformed one is logged and null is returned.
                fullURL = new URL (imageLocation);
            }
            catch ( MalformedURLException e ) {

                if ( ImageDebug.debugOn() ) {
                    ImageDebug.log( "HttpImageRetriever: Unable to form URL"
                                        + " from imageLocation: \"" + imageLocation
                                        + "\"");
                }
            }
        }

        return fullURL;
    }

    @Override
    public String toString() {
        String className = this.getClass().getName();
        // The leading dot is kept: a class x.y.Foo prints as ".Foo".
        return className.substring( className.lastIndexOf( "." ) )
            + " with protocol: \"" + protocol + "\" host: \"" + host +":" + port +"\"";
    }
}
