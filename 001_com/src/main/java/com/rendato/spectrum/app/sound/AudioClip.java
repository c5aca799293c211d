package com.rendato.spectrum.app.sound;

import com.rendato.util.log.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Class of methods to play Java sound clips.
 * <p>This contains the basic methods for playing a full clip.
 *
 */
public class AudioClip
{
    /**
     * Reference to the audio input stream if just one clip has been specified.
     */
    private AudioInputStream playStream = null;
    /**
     * Reference to the byte array representations of the sound collected into
     * one buffer.
     */
    private byte[] audioDataBuffer;
    /**
     * FLAG to indicate whether or not we are playing a single clip.
     */
    private boolean isSingleClip = false;
    
    /**
     * Constructor. Load all of the clips in the array of sound clip streams.
     * @param clips array of clip streams to load to playback.
     * @param clipLocations the locations of the clips, used for error reporting.
     */
    AudioClip(AudioInputStream[] clips, String[] clipLocations)
    {
        // In the multi-clip case these hold the current clip's stream and format while it is
        // copied into the shared buffer.
        AudioInputStream stream = null;
        AudioFormat format = null;
        // A single clip is streamed straight from its input stream at play time. Several clips are
        // first joined into one byte buffer and played back-to-back on one line. That line uses
        // the format of the first readable clip, so all clips are assumed to share that format; no
        // bytes are converted.
        if (clips.length == 1)
        {
            playStream = clips[0];
            isSingleClip = true;
        }
        else
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
            for (int i = 0; i < clips.length; i++)
            {
                try
                {
                    stream = clips[i];
                    if (stream != null)
                    {
                        format = stream.getFormat();
    
                        // write the entire stream to the byte buffer
                        byte buf[] = new byte[(int) stream.getFrameLength() * format.getFrameSize()];
                        // The buffer is sized to the whole clip, e.g. 8000 frames of 2 bytes give
                        // 16000 bytes. The loop still reads until end of stream because one read
                        // may return fewer bytes.
                        int numRead = 0;
                        while ((numRead = stream.read(buf, 0, buf.length)) > 0)
                        {
                            baos.write(buf, 0, numRead);
                        }
    
                        // we remember the first stream because we need it to get
                        // info like the AudioFormat, but other than that, we
                        // close the stream because its already copied to the
                        // byte buffer.
                        if (playStream == null)
                        {
                            playStream = stream;
                        }
                        else
                        {
                            stream.close();
                        }
                    }
                }
                catch (IOException e)
                {
                    // A clip that fails to read is logged only in debug mode and skipped. Any
                    // bytes already copied from it stay in the buffer.
                    if (stream != null && stream != playStream)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ce)
                        {
                            // nothing more can be done with this clip
                        }
                    }
                    if (AudioDebug.debugOn())
                    {
                        ErrorLog.logException(AudioClip.class, "IO_EXCEPTION", new Object[]
                            { clipLocations[i] }, e, true);
                    }
                }
            }
            audioDataBuffer = baos.toByteArray();
        }
    }

    /**
     * Play the full audio clip that this object contains.
     */
    public void play()
    {
        SourceDataLine playLine = null;
        if (playStream == null)
        {
            ErrorLog.log("AudioClip.play(): No audio clip could be loaded");
            return;
        }
        try
        {
            AudioFormat format = playStream.getFormat();
            // The line buffer size comes from playStream, which in the multi-clip case is only the
            // first clip.
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format,
                                    (int) playStream.getFrameLength() * format.getFrameSize());

            // For an unsupported format the problem is logged and nothing is played.
            if (!AudioSystem.isLineSupported(info))
            {
                ErrorLog.log("AudioClip.play(): The audio format is not supported");
                return;
            }

            playLine = (SourceDataLine) AudioSystem.getLine(info);
            playLine.open(format);
            playLine.start();
            
            if (isSingleClip)
            {
                int numRead = 0;
                /*
                 * The playLine.write() method can return less than numRead or it can block
                 * until it is able to process all bytes. offset is the array index
                 * into the buffer to start playing from and for each play we'll move the
                 * offset up by number of bytes played.
                 */
                byte[] buf = new byte[playLine.getBufferSize()];
                // read returns -1 at end of stream; a read of 0 bytes just loops again.
                while ( (numRead = playStream.read(buf, 0, buf.length)) >= 0)
                {
                    int offset = 0;
                    while (offset < numRead)
                    {
                    	offset += playLine.write(buf, offset, numRead - offset);
                    }
                }
            }
            else
            {
                int offset = 0;
                int audioBufferLength = audioDataBuffer.length; 
                while (offset < audioBufferLength)
                {
                	// write may accept fewer bytes than offered, so offset advances until the
                	// whole joined buffer has been handed to the line.
                	offset += playLine.write(audioDataBuffer, offset, audioBufferLength - offset);
                }
            }
            
            // drain blocks until the queued audio has finished playing; stopping or closing first
            // would cut off the end of the clip.
            playLine.drain();
            playLine.stop();
            playLine.close();
            playStream.close();

        }
        catch (LineUnavailableException e)
        {
            // A line that cannot be obtained is logged only in debug mode, while I/O errors below
            // are always logged.
            if (AudioDebug.debugOn())
            {
                ErrorLog.logException(AudioClip.class, "LINE_UNAVAILABLE", new Object[]
                    { "in play()" }, e, true);
            }
        }
        catch (IOException e)
        {
            ErrorLog.logException(AudioClip.class, "IO_EXCEPTION", new Object[]
                { "in play()" }, e, true);
        }
        finally
        {
            if (playLine != null)
            {
                playLine.close();
            }
            try
            {
                playStream.close();
            }
            catch (IOException ce)
            {
                // the stream is no longer needed
            }
        }
    }
}
