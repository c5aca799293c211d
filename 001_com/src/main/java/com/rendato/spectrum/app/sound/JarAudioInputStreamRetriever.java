package com.rendato.spectrum.app.sound;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This implementation of the AudioInputStreamRetriever retrieves
 * audio streams with the getResource method as is required in
 * java application jar files.
 * 
 *
 */
public class JarAudioInputStreamRetriever implements AudioInputStreamRetriever {
	
	/**
	 * Package-private constructor, do not instantiate.
	 */
	JarAudioInputStreamRetriever() {
	}

    /* (non-Javadoc)
	 * @see com.rendato.spectrum.app.sound.AudioInputStreamRetriever#handlesLocation(java.lang.String)
	 */
	@Override
	public boolean handlesLocation(String clipLocation) {
        // AudioPlayer registers this retriever in its static initializer, so it is consulted
        // before any retriever added later.
        boolean possibleCouldHandleIt = true;
        if (clipLocation.startsWith("/") ||       //class loader resource names have no leading slash
            clipLocation.startsWith("http://"))   //http locations are left to other retrievers
        {
            possibleCouldHandleIt = false;
        }
        return possibleCouldHandleIt;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.sound.AudioInputStreamRetriever#retrieveAudioInputStream(java.lang.String)
	 */
	@Override
	public AudioInputStream retrieveAudioInputStream(String clipLocation) {

		AudioInputStream retStream = null;

		// Any exception from resource lookup or decoding is caught, so a failure always returns
		// null and the next retriever is tried.
		try 
		{
            //if this is the forward slash syntax it will not work
            //as per the notes in handlesLocation.
			retStream = AudioSystem.getAudioInputStream(
                    JarAudioInputStreamRetriever.class.getClassLoader().getResource(clipLocation));
		}
		catch (Exception e) 
		{
			//debug a message
			if (AudioDebug.debugOn())
			{
				AudioDebug.log("JarAudioInputStreamRetriever: Unable to retrieve" +
                        " audio clip: \"" + clipLocation + "\"" +
						" with exception: " + e.getMessage());
			}
		}
		return retStream;
	}
}
