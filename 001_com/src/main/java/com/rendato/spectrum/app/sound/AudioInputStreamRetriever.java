package com.rendato.spectrum.app.sound;

import javax.sound.sampled.AudioInputStream;

/**
 * This is the interface that retrieves AudioInputStreams that are used to
 * to get a stream of audio data.
 * <p>
 * Classes can implement this interface to retrieve audio clips that can 
 * used in the GCS service processes. 
 */
public interface AudioInputStreamRetriever
{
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
    public boolean handlesLocation(String clipLocation);
    
    /**
     * Retrieve an AudioInputStream from the implemented retrieval mechanism.
     * @param clipLocation A string that points to the location of the
     * audio clip to be retrieved.
     * 
     * @return The AudioInputStream retrieved from the location specified.
     * If it is unable to retrieve the stream then it will return a null.
     */
    public AudioInputStream retrieveAudioInputStream(String clipLocation);

}
