package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.DecompressInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class Compressor {

  //names of the parameters in the application context.
  private static final String LEVEL_PARAM_NAME = "com.rendato.spectrum.compressLevel";

  private static final String
    BUF_SIZE_PARAM_NAME = "com.rendato.spectrum.compressBufferSize";

  //
  // The default value is 0, i.e. no compression.
  //
  private static int compressLevel = 0;

  //
  // Buffer size used by the compressing and decompressing streams.
  //
  private static int compressBufSize = 0x200;

  public static int getCompressionLevel() {
    return compressLevel;
  }

  public static int getCompressBufSize() {
    return compressBufSize;
  }

  public static void setCompressionLevel(String levelStr) {
    try {
      compressLevel = Integer.parseInt(levelStr);
      
      if (compressLevel > Deflater.BEST_COMPRESSION) {
        compressLevel = Deflater.BEST_COMPRESSION;
      } else if (compressLevel < Deflater.NO_COMPRESSION) {
        //
        // Anything below the valid range disables compression.
        //
        compressLevel = Deflater.NO_COMPRESSION;
      }
    } catch(Throwable e) {
      System.err.println(
          "**Invalid value for " + LEVEL_PARAM_NAME + ": " + levelStr);
    }
  }

  public static void init(ApplicationContext context) {
    String p = context.getParameter(LEVEL_PARAM_NAME, "application");

    if (p != null) {
      setCompressionLevel(p);
    }

    p = context.getParameter(BUF_SIZE_PARAM_NAME, "application");
    if (p != null) {
      try {
        compressBufSize = Integer.parseInt(p);

        if (compressBufSize <= 0) {
          compressBufSize = 1;
        }
      } catch(Throwable e) {
        System.err.println(
            "**Invalid value for " + BUF_SIZE_PARAM_NAME + ": " + p);
      }
    }
  }

  /**
   * Compress to output stream using specified compression level.
   *
   */
  public static void compress(OutputStream out, Object obj, int level) throws IOException {
    Deflater def = null;

    if (level != Deflater.NO_COMPRESSION) {
      def = new Deflater(level);
      out = new DeflaterOutputStream(out, def, compressBufSize);
    }

    try {
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(obj);
      oos.close();
    } finally {
      if (def != null) {
        //
        // Release the deflater's native resources.
        //
        def.end();
      }
    }
  }

    /**
     * Compress to output stream using default compression level.
     *
     */
    public static void compress(OutputStream out, Object obj) throws IOException {
        compress(out, obj, compressLevel);
    }

    private static Object decompressInt(InputStream in, boolean isCompressed) throws IOException, ClassNotFoundException {
        Inflater inf = null;

        if (isCompressed) {
            inf = new Inflater();
            in = new DecompressInputStream(in, inf,
                                           compressBufSize);
        }

        ObjectInputStream ois = null;
        Object obj;
        try {
            ois = new ObjectInputStream(in);
            obj = ois.readObject();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } finally {
                if (inf != null) {
                    //
                    // Release the inflater's native resources.
                    //
                    inf.end();
                }
            }
        }

        return obj;
    }

      /**
     * Decompress always.  ie Data on the stream is always compressed.
     */
    public static Object decompressAlways(InputStream in) throws IOException, ClassNotFoundException {
        return decompressInt(in, true);
    }

    /**
     * Decompress ONLY IF isCompressed AND compressLevel setting indicates compression is enabled.
     * Otherwise the stream is read uncompressed.
     */
    public static Object decompress(InputStream in, boolean isCompressed) throws IOException, ClassNotFoundException {
        return decompressInt(in, (isCompressed && (compressLevel != Deflater.NO_COMPRESSION)));
    }
    
    /**
     * decompress if compressLevel setting indicates compression is enabled
     */
    public static Object decompress(InputStream in) throws IOException, ClassNotFoundException {
        return decompressInt(in, (compressLevel != Deflater.NO_COMPRESSION));
    }
}
