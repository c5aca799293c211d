package com.rendato.spectrum.app.sound;

import com.rendato.util.resource.LocaleManager;
import com.rendato.util.thread.JobQueue;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;

/**
 * Class of methods to play Java sound clips.
 * <p>This is the main interface to the AudioPlayer services.
 * 
 * <p>This class will add certain AudioInputStreamRetrievers to the 
 * static retrieverList that is used for different types of retrievals.
 * 
 * 
 */
public class AudioPlayer {

	/**
	 * A vector of AudioInputStreamRetrievers it attempts to retrieve from
	 * in the order of the list.
	 */
	private static List retrieverList = new Vector();
	
	/**
	 * The seperator to be used between the language, country, and variant
	 * descriptors of Locale(s) used in formating localizing of clip filenames.
	 */
	private static final String LANG_SEPERATOR = "_";
	
	/**
	 * The seperator to be used between the file name and extention of clip filenames.
	 */
	private static final String SEPERATOR = ".";
	
	/**
	 * Reference to the JobQueue that does the playing.
	 * Playing is queued up to prevent sound overlap.
	 */
	private static JobQueue jobQueue = null;
	
	/* * * *  Class code --  static methods and static initializer.  */
	
	static
	{
		//add default path builders
		addRetriever(new JarAudioInputStreamRetriever());
	}
	
	/**
	 * Method to add an AudioInputStreamRetriever to the end of the list of 
	 * retrievers.
	 * @param retriever The retriever to add to the list.
	 */
	public static void addRetriever(AudioInputStreamRetriever retriever)
	{
		// Retrievers are consulted in insertion order, so one added here is tried only after the
		// jar retriever added in the static initializer.
		if (AudioDebug.debugOn())
		{
			AudioDebug.log("AudioPlayer: Add Retriever: " + retriever);
		}
		retrieverList.add(retriever);
	}
	
	/* * * *  end Class code */
	
    /**
     * Private constructor so you do not instantiate this class
     */
    private AudioPlayer()
    {
    	// do not instantiate the audio player.
    }
    
    /**
     * Play an array of Java sound clips. The clips will be played sequentially in
     * the order thatthey are passed into the <CODE>clipFiles</CODE> array.
     * 
     * @param clipFiles the names of the files containing the Java sound clips.
     * For more information on how the file names are localized, see
     * getLocalizedAudioInputStream.
     * 
     * @param locale The local that the clips should be localized to;
     * if null, the application locale is used.
     */
    public static void playClips(String[] clipFiles, Locale locale)
    {
        // kick off job
        synchronized (AudioPlayer.class)
        {
            // The queue is created lazily under the class lock, so concurrent first calls start
            // only one queue. All clip sets share that one queue, so they are not played over each
            // other.
            if (jobQueue == null)
            {
                jobQueue = new JobQueue("Audio Job Queue");
                jobQueue.start();
            }
        }
        AudioJob audioJob = new AudioJob(clipFiles, locale);
        // Clip lookup happens inside the job, not here, so a clip that cannot be found is never
        // reported to the caller.
        jobQueue.enqueue(audioJob);
    }
    
    /**
     * Convenience method to play a single clip.
     */
    public static void playClip(String clipFile, Locale locale)
    {
        String[] clips = new String[1];
        clips[0] = clipFile;
        playClips(clips, locale);
    }
    
    /**
     * Retrieve AudioInputStream for the clipLocation and the given Locale.
     * 
     * <BR>
     * Clip names are constructed as follows:<BR>
     * <I>String clip = [base-clip-name] + _ [language code] + _ [country code] + _ [variant code] + .[Suffix]</I><BR>
     * <BR><I>[base-clip-name]</I>: The name of the clip taken off the end of the clipLocation
     * string. <BR><I>[Suffix]</I>: The extension of the clipLocation string. <BR>
     * <I>[language code], [country code], [variant code]</I>: The descriptors obtained from the
     * locale passed in.
     * 
     * This method uses the retreaverList to move through all of the retrievers to attempt
     * to retrieve an AudioInputStream for the clipLocation
     * 
     * <BR>
     * If the clipLocation has no Suffix then no localization will add into the search. <BR>
     * <BR>
     * This method first attempts to find localized clips increasing in specificiy, ie [NAME_en_US_VARIANT],
     * [NAME_en_US], [NAME_en] and then finally a clip [NAME] will be used.
     * 
     * <BR>
     * If no clips can be found return a null.
     * 
     * @param clipLocation The location of the audio clip.
     * 
     * @param locale The Locale to be used in the localized search for the AudioInputStream.
     * 
     * @return The AudioInputStream retrieved by the method of determining the localized
     * version of the clip given the clipLocation and the Locale given.
     */
    private static AudioInputStream getLocalizedAudioInputStream(String clipLocation, Locale locale) {
    	// Without a dot in clipLocation, or with a null locale, only the plain name is tried.
    	AudioInputStream ais = null;
    	
    	//find the last seperator, this could be changed to a StringTokenizer
    	int sepIndex = clipLocation.lastIndexOf(SEPERATOR);
    	
    	//get all of the locale descriptors and check to make sure we have a seperator
    	if ((locale != null) && (sepIndex >= 0))
    	{
	    	// Example: "sounds/alert.au" with locale en_US tries "sounds/alert_en_US.au", then
	    	// "sounds/alert_en.au", then "sounds/alert.au".
	    	String clipFileName =  clipLocation.substring(0, sepIndex);
	    	String extension =  clipLocation.substring(sepIndex + 1);
	    	String language = locale.getLanguage();
	    	String country = locale.getCountry();
	    	String variant = locale.getVariant();
	    	
	    	//build the list of clips to look for and query the retrievers
	    	
	    	if ((variant != null) && (variant.length()>0))
	    	{
	    		//try variant query
				String localeClip = clipFileName + LANG_SEPERATOR +
									language + LANG_SEPERATOR +
									country + LANG_SEPERATOR +
									variant + SEPERATOR +
									extension;
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("Trying to load variant locale clip: " + localeClip);
				}
				ais = retreiveAudioInputStream(localeClip);
	    	}
	    	
	    	// Each less specific name is tried only when the previous lookup returned null.
	    	if (((ais == null) && (country !=null)) && (country.length()>0))
	    	{
	    		//try country query
				String localeClip = clipFileName + LANG_SEPERATOR +
									language + LANG_SEPERATOR +
									country + SEPERATOR +
									extension;
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("Trying to load country locale clip: " + localeClip);
				}
				ais = retreiveAudioInputStream(localeClip);
	    	}
	    	
	    	if (((ais == null) && (language !=null)) && (language.length()>0))
	    	{
	    		//try language query
				String localeClip = clipFileName + LANG_SEPERATOR +
									language + SEPERATOR +
									extension;
				if (AudioDebug.debugOn())
				{
					AudioDebug.log("Trying to load language locale clip: " + localeClip);
				}
				ais = retreiveAudioInputStream(localeClip);
	    	}
    	}
    	
    	//if the localized clip couldn't be found then try the clipLocation
    	if (ais == null)
    	{
    		if (AudioDebug.debugOn())
    		{
    			AudioDebug.log("Trying to load clip: " + clipLocation);
    		}
    		ais = retreiveAudioInputStream(clipLocation);
    	}
    	
		if (ais == null)
		{
			if (AudioDebug.debugOn())
			{
				AudioDebug.log("AudioPlayer: Unable to load clip: \"" + clipLocation +"\"");
			}
		}
    	return ais;
    }
    
    /**
     * Attempt to retrieve the AudioInputStream for the clipLocation from first possible
     * AudioInputStreamRetriever that will handle the clip given its type.
     * 
     * @param clipLocation The location of the clip to be retrieved.
     * 
     * @return The AudioImputStream retrieved from the retrieverList or a null.
     */
    private static AudioInputStream retreiveAudioInputStream(String clipLocation)
    {
    	AudioInputStream ais = null;
    	
    	// A null location returns null without consulting any retriever.
    	if (clipLocation != null)
    	{
			//iterate through the retrievers
			Iterator retIter = retrieverList.iterator();
			// The first retriever that accepts the name and returns a stream wins. One that
			// accepts it but returns null lets the next retriever try.
			while (retIter.hasNext() && (ais == null))
			{
				AudioInputStreamRetriever ir = (AudioInputStreamRetriever)retIter.next();
				if (ir.handlesLocation(clipLocation))
				{
					ais = ir.retrieveAudioInputStream(clipLocation);
				}
			}
    	}
    	return ais;
    }
    
    /**
     * The <CODE>AudioJob</CODE> plays the JAVA sound one after another so that
     * they do not stomp over each other.
     * 
     */
    private static class AudioJob implements Runnable
    {
        private String[] clipFiles;
        private Locale locale;


        AudioJob(String[] clipFiles, Locale locale)
        {
            this.clipFiles = clipFiles;
            // A null locale is resolved when the job is created, not when it runs.
            if (locale == null)
            {
                this.locale = LocaleManager.getApplicationLocale();                
            }
            else
            {
                this.locale = locale;
            }
        }

        @Override
        public void run()
        {
            // A null clip array is ignored and nothing is played.
            if (clipFiles != null)
            {
                // Failed lookups leave null at their index. AudioClip takes clipFiles alongside
                // for error messages, so both arrays must keep the same order.
                AudioInputStream[] aisArray = new AudioInputStream[clipFiles.length];
                for (int i = 0; i < clipFiles.length; i++)
                {
                    aisArray[i] = AudioPlayer.getLocalizedAudioInputStream(clipFiles[i], locale);
                }
                AudioClip fullClip = new AudioClip(aisArray, clipFiles);
                // play returns only after the line is drained, so with jobs run in turn the next
                // clip set starts after this audio ends.
                fullClip.play();
            }
        }
    }
}
