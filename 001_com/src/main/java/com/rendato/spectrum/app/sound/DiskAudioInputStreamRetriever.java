package com.rendato.spectrum.app.sound;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This AudioInputStreamRetriever implementation will retreive 
 * AudioInputStream(s) given a diskdirectory that will be used as a
 * base for all retrievals.
 * 
 * <p>The way this class works is that DiskAudioInputStreamRetriever
 * is taking a clip name and string (ex. "/bing.au") and attempts to 
 * load bing.au from the base diectory. 
 * 
 *
 */
public class DiskAudioInputStreamRetriever implements AudioInputStreamRetriever {
    
    /**
     * Base disk directory for accessing the audio files
     */
    protected File audioDir = null;
    

	/**
	 * Package-private constructor, do not instantiate
	 */
	DiskAudioInputStreamRetriever(){
	}
    
    /**
     * Construtor the allows the caller set the base directory to
     * access files from.
     * @param audioDirectory The base directory that audio files will
     *                       be read from
     */
    public DiskAudioInputStreamRetriever(String audioDirectory){
        // A missing or non-directory path is only logged in debug mode. The retriever is still
        // created, and each lookup then returns null.
        this.audioDir = new File(audioDirectory);
        if (audioDir == null || !audioDir.isDirectory())
        {
            if (AudioDebug.debugOn())
            {
                AudioDebug.log("DiskAudioInputStreamRetriever: ERROR opening directory: \"" + audioDirectory +"\"");
            }
        }
    }

    /** 
     * This methods will determine if it handles a clip location given the format
     * of the location path. For example a class reading files from a flat 
     * directory may have no way to handle a string like "/../file"
     * 
     * @param clipLocation A string that represents the file location for the 
     * audio clip, this is a file system path and a filename optionally 
     * show where the filesystem path can have slashes of some variation.
     * 
     * @return true iff this retriever can process a clipLocation that looks
     * like the one passed in. ie. the type of path is supported
     */
    @Override
    public boolean handlesLocation(String clipLocation)
    {
        //this class does not handle http locations
        boolean possibleCouldHandleIt = true;
        if (clipLocation.startsWith("http://"))
        {
        	possibleCouldHandleIt = false;
        }
        return possibleCouldHandleIt;
    }

    
	/**
	 * Retrieve an AudioInputStream from the implemented retrieval mechanism.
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
		
        // The name is resolved under audioDir, e.g. "/bing.au" with audioDir "/snd" becomes
        // "/snd/bing.au". With the package-private constructor audioDir is null and the name is
        // used as given.
        File audioFile = new File(audioDir,clipLocation);
        
		// Only existing regular files are opened; anything else returns null without an exception.
		if ((audioFile != null) && !audioFile.isFile()){
			//if audio was not found.
			if (AudioDebug.debugOn())
			{
				AudioDebug.log("DiskAudioInputStreamRetriever: Unable to retrieve" +
                        "clip: \"" + clipLocation +
                       ((audioDir != null ) ? "\" with parent directory: \"" + audioDir.getAbsolutePath() : "")  +
					   "\" file is not found or unreadable.");
			}
		}
		else
		{
			try
			{
				// Any exception, including an unsupported format, is caught and yields null, so
				// the next retriever can be tried.
				retStream = AudioSystem.getAudioInputStream(audioFile);
			}
			catch (Exception e)
			{
				//if the target was not found then debug a message
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("DiskAudioInputStreamRetriever: Unable to retrieve" +
									"clip: \"" + clipLocation +
									((audioDir != null ) ? "\" with parent directory: \"" + audioDir.getAbsolutePath() : "")  + "\"" +
									" with exception: " + e.getMessage());
				}
			}
		}
		
		return retStream;
	}

    
}
