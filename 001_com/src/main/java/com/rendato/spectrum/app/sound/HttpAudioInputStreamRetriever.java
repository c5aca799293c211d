package com.rendato.spectrum.app.sound;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * This AudioInputStreamRetriever implementation will retreive 
 * AudioInputStream(s) given a base URL that will prefix all
 * http clip names, this class will also accept fully 
 * formed URL(s) 
 * 
 * 
 * <p>The way this class works is that HttpAudioInputStreamRetriever
 * is taking a clip name and string (ex. "/bing.au") and attempts to 
 * transform that to this (ex. http://host.example:8080/bing.au), this class
 * will also accept fully formed URL.
 * 
 * 
 */
public class HttpAudioInputStreamRetriever implements AudioInputStreamRetriever {
	

    
	/**
	 * Hostname for the http host where urls will be located.
     * Use of this member is optional.
	 */
	protected String host = null;
	
	/**
	 * Protocol part of a url, ie. http or file.
     * Use of this member is optional.
	 */
	protected String protocol = null;
    
    /**
     * All urls will be prefixed with this.
     * ie. http://host.example/music
     * All off the music directory would be prefixed to clip names.
     * Use of this member is optional.
     */
    protected String path = null;
	
	/**
	 * Port where the http host is located
     * Use of this member is optional.
	 */
	protected int port = 0;
	
	/**
	 * Default constructor; clip locations are then used as fully formed URLs.
	 */
	public HttpAudioInputStreamRetriever()
	{
	}
	
	/**
	 * This constructor allows the user to set the parts that
	 * clips names will be prefixed with.
	 * 
	 * @param protocol The protocol used for url retrieval, http
	 * @param host The host that http requests will be made from
	 * @param port The port that http request will be used from
	 * @param path The path that will prefix all clip names
	 */
	public HttpAudioInputStreamRetriever(String protocol, String host,
			int port, String path)
	{
		// With the default constructor protocol and host stay null, so every location must then
		// parse as a full URL.
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	
    /* (non-Javadoc)
	 * @see com.rendato.spectrum.app.sound.AudioInputStreamRetriever#handlesLocation(java.lang.String)
	 */
	@Override
	public boolean handlesLocation(String clipLocation)
    {
        //By default this class should not handle com (old jar form retreaver) directories
        return !clipLocation.startsWith("com/");
    }

    
	/**
	 * Retrieve an AudioInputStream from the implemented retrieval mechanism.
	 * If the target file was not found or the file does not have a valid audio
	 * header then a null will be returned.
	 * 
	 * @param clipLocation A string that points to the location of the
	 * audio clip to be retrieved.
     *
	 * @return The AudioInputStream retrieved from the location specified.
	 * If it is unable to retrieve the stream then it will return a null.
	 */
	@Override
	public AudioInputStream retrieveAudioInputStream (String clipLocation)
	{
		AudioInputStream retStream = null;
		
		// A null URL means the location could not be formed; null is returned without any network
		// access.
		URL fullURL = getFullURL(clipLocation);
		
		if (fullURL != null)
		{
			try
			{
				// Format errors and I/O errors both yield null, so the next retriever can be
				// tried.
				retStream = AudioSystem.getAudioInputStream(fullURL);
			}
			catch (UnsupportedAudioFileException e1) {
				retStream = null;
				//if the target was not found then debug a message
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("HttpAudioInputStreamRetriever: Unsupported audio type audio clip: \"" + 
							clipLocation + "\" from URL: \"" + fullURL + "\"" +
							" with exception: " + e1.getMessage());
				}
			}
			catch (IOException e) {
				retStream = null;
				//if the target was not found then debug a message
				if (AudioDebug.debugOn())
				{
					HttpURLConnection connection = null;
					try {
						// A second connection is opened only in debug mode, just to report the
						// HTTP status code of the failure.
						connection = (HttpURLConnection)fullURL.openConnection();
						AudioDebug.log("HttpAudioInputStreamRetriever: Unable to retrieve auido clip: \"" + 
							clipLocation + "\" from URL: \"" + fullURL + "\"" +
							" with HTTP error: " + connection.getResponseCode());
					} catch (IOException e2) {
						//if we could'nt even get the response code
						if (AudioDebug.debugOn())
						{
							AudioDebug.log("HttpAudioInputStreamRetriever: Unable to retrieve audio clip: \"" + 
									clipLocation + "\" from URL: \"" + fullURL + "\"" +
									" with exception: " + e2.getMessage());
						}
					} finally {
						if (connection != null)
						{
							connection.disconnect();
						}
					}
				}
			}
		}
		return retStream;
	}

    /**
     * Build a fully formed URL out of the parts that are stored.
     * if protocol or host is not provided, or clipLocation is a
     * fully formed http URL, then clipLocation itself is used as
     * the URL, this means if the clipLocation is a
     * local file URL it will use that as the URL.
     * 
     * @param clipLocation The name of the clip that is to 
     * be part of the URL.
     * 
     * @return A full URL from the given clip name and
     * the parts of a URL that are in the application
     * domain.
     */
	private URL getFullURL(String clipLocation)
	{
		URL fullURL = null;
		
		if ((this.protocol != null) && (this.host != null) &&
			!clipLocation.startsWith("http://")){
			//build a url from the components if it is not given to us
			try {
                //if the path does not start with a slash prefix it with the base path
                if (!clipLocation.startsWith("/"))
                {
                   // The base path is joined with no separator, e.g. path "/music" and "bing.au"
                   // give "/musicbing.au", so path needs a trailing slash. Names with a leading
                   // slash ignore path.
                   clipLocation = (this.path != null ? this.path : "/") + clipLocation; 
                }
				fullURL =  new URL(this.protocol,this.host,this.port,clipLocation);
			} catch (MalformedURLException e) {
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("HttpAudioInputStreamRetriever: Unable to form URL from clipLocation: " +
						"\"" + clipLocation + "\"" + " with protocol: \"" + protocol + "\"" +
						" host: \"" + this.host + ":" + this.port + "\"" );
				}
			}
		}
		else
		{
			try {
				//this is a specific string
				fullURL =  new URL(clipLocation);
			} catch (MalformedURLException e) {
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("HttpAudioInputStreamRetriever: Unable to form URL from clipLocation: " +
						"\"" + clipLocation + "\"");
				}
			}
		}
		return fullURL;
	}
    
    /**
     * toString method to uniquely identify this object
     */
    @Override
    public String toString()
    {
        String className = this.getClass().getName(); 
        // substring keeps the leading dot, e.g. ".HttpAudioInputStreamRetriever with protocol:
        // ...".
        return className.substring(className.lastIndexOf("."))+
            " with protocol: \"" + protocol + "\"" +
            " host: \"" + this.host + ":" + this.port + "\"" ;
    }
}
