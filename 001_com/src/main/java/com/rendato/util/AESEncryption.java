/*
 * Wraps a shared Encryptor with string and byte-array encrypt and decrypt methods, each turning
 * any failure into a null return. Base64 helpers carry binary ciphertext through text. The char[]
 * variants convert to bytes and delegate to the byte[] methods. main is a command-line tool that
 * encrypts or decrypts a value given as an argument, or decrypts a value found in a text file
 * after a named parameter, and prints the result.
 */
package com.rendato.util;

import com.ca.sam.util.Encryptor;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.commons.codec.binary.Base64;

public class AESEncryption {

	/**
	 * Obtained from Encryptor.getInstance() when each instance is built; every encrypt and decrypt
	 * method delegates to it.
	 */
	Encryptor enc = Encryptor.getInstance();

	public AESEncryption() {

	}

	/**
	 * Any exception from the encryptor is swallowed and reported as null, so callers must check
	 * for null instead of catching.
	 */
	public String encrypt(String dataToEncrypt) {
		try{
			return enc.encrypt(dataToEncrypt);
		}
		catch(Exception e){
			return null;
		}
	}

      public String decrypt(String encryptedData)
      {
		try{
			return enc.decrypt(encryptedData);
		}
		catch(Exception e){
			return null;
		}
      }

	/**
	 * The characters are encoded as UTF-8 before encryption; Throwable is caught, so even an Error
	 * yields null.
	 */
	public byte[] encrypt(char[] dataToEncrypt)
	{
		try{
			    byte[] d = new String(dataToEncrypt).getBytes("UTF-8");
			        return encrypt(d);
		    }
		    catch(Throwable t){
			    return null;
		    }   
	}

      public byte[] encrypt(byte[] dataToEncrypt)
      {  
    	    try{
			return enc.encrypt(dataToEncrypt);
		}
	    	catch(Throwable t){
	    		return null;
	    	}
	    	
      }
      
      /**
       * The characters are turned into bytes with the platform default charset and passed straight
       * to decrypt(byte[]).
       */
      public byte[] decrypt(char[] encryptedData)
      {
    		String decryptString = new String(encryptedData);
		return decrypt(decryptString.getBytes());
      }

      public byte[] decrypt(byte[] encryptedData)
      {
    	    try{
			return enc.decrypt(encryptedData);
		}
	    	catch(Throwable t){
	    		return null;
	    	}
      }

      /**
       * Returns the characters of the Base64 text of the bytes, not the bytes decoded as text.
       */
      public static char[] byteArrToCharArr(byte[] byteArr)
      {
    	    String str = byteArrToString(byteArr);
    	    return str.toCharArray();
      }

      /**
       * Inverse of byteArrToString; for example "AQI=" decodes to the bytes {1, 2}.
       */
      public static byte[] stringToByteArr(String str)
      {
    	    return Base64.decodeBase64(str);
      }
      
      public static String byteArrToString(byte[] byteArr)
      {
    	    return Base64.encodeBase64String(byteArr);
      }
      
      private static void usage()
      {
		System.out.println("AESEncryption usage: [decrypt|encrypt] [< file> <param>|<value>]");
		System.out.println("  encrypt <value> - encrypts the value");
		System.out.println("  decrypt < file> <param> - decrypts the param value in the file");
		System.out.println("  decrypt <value> - decrypts the value");
		System.out.println("  < file> is the filename to get the encrypted password from");
		System.out.println("  <param> is the param to get the encrypted password from");
		System.out.println("  <value> is the password to encrypt or decrypt");
		System.out.println(".");
      }

	public static void main(String[] argv)
	{
		// main only prints a message unless the environment variable read here holds a non-empty
		// value.
		String key = System.getenv("CA_SPEC");
		if (key == null || key.length() <= 0) {
			System.out.println("Unsupported use of AESEncryption.");
		}
		else if (argv.length > 0)
		{
                    AESEncryption encrypter = new AESEncryption();

                    // Three or more arguments select file mode, where only "decrypt" is accepted;
                    // any other word prints usage.
                    if (argv.length > 2) // decrypt <file> <param>
                    {
                    	if (argv[0].compareTo("decrypt") == 0)
                    	{
                    		String data = null;
                    		String filename = argv[1];
                    		String param = argv[2];
                    		BufferedReader in = null;

                    		try
                    		{
                    			in = new BufferedReader(new FileReader(filename));
    						String line;

    						// Lines are scanned in order and scanning stops at the first line
    						// containing param anywhere; the value is the rest of that line,
    						// trimmed, so param "pwd" in the line "pwd  QUJD " gives "QUJD".
    						while ((line = in.readLine()) != null)
    						{
    						    int idx = line.indexOf(param);
    						    if (idx != -1)
    						    {
        						data = line.substring(idx + param.length());
    						    data = data.trim();
        						break;
    						    }
    						}
                    		}
                    		catch (Throwable t) {t.printStackTrace();}
                    		finally
                    		{
                    			// Closes the reader even when reading failed; errors on close are
                    			// ignored.
                    			if (in != null) try {in.close();} catch (Throwable e) {}
                    		}


                    		// data stays null both when the file cannot be read and when no line
                    		// matched, so one "not found" message covers both cases.
                    		if (data != null)
                    		{
                    			// Values from a file are taken as Base64 text of binary ciphertext
                    			// and decoded before the byte[] decrypt.
                    			byte[] decryptedData = encrypter.decrypt(stringToByteArr(data));
                    			if (decryptedData != null)
                    				System.out.println(new String(decryptedData));
                    		}
                    		else
                    			System.out.println(param + " not found in " + filename);
                    	}
                    	else
                    	{
                		usage();
                    	}
                    }
                    else if (argv.length > 1) // encrypt <password>|decrypt <encryptedData>
                    {
                    	// With two arguments, "encrypt" and "decrypt" use the String methods,
                    	// while "encrypt2" and "decrypt2" use the byte[] methods with Base64 on
                    	// the text side.
                    	String data = argv[1];
                    	if (argv[0].compareTo("encrypt") == 0)
                    	{
 		        		// Prints "null" when encryption fails, because encrypt(String) returns
 		        		// null rather than throwing.
 		        		System.out.println(encrypter.encrypt(data));
		        	}
                    	else if (argv[0].compareTo("decrypt") == 0)
                    	{
 		        		System.out.println(encrypter.decrypt(data));
		        	}
                    	else if (argv[0].compareTo("encrypt2") == 0)
                    	{
 		        		byte[] encryptedData = encrypter.encrypt(data.toCharArray());
		        		if (encryptedData != null)
		            			System.out.println(byteArrToString(encryptedData));
		        	}
                    	else if (argv[0].compareTo("decrypt2") == 0)
                    	{
    		        		byte[] decryptedData = encrypter.decrypt(stringToByteArr(data));
    		        		if (decryptedData != null)
    		            			System.out.println(new String(decryptedData));
		        	}
                    	else
                    	{
                            usage();
                        }
                    }
                    else // invalid usage
                    	usage();
                }
                else // invalid usage
                	usage();
	}

}
