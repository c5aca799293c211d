/*
 * Validates and replaces an encrypted password held as the text of an XML element in a server
 * configuration file, using the same line-by-line rewrite as ManageServerConfig. The SAMObjs gives
 * the file location, which can be rebased onto a supplied path, and the marker that picks the
 * line. Every line is held in memory, the marked line gets the new encrypted value once the
 * decrypted current value equals the old password, and the file is then rewritten in full.
 */
package com.ca.sam.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ManageServerConfig2 implements ManageFiles {
    
    private static Logger logger = Logger.getLogger(ManageServerConfig2.class);


    public String getPassword(SAMObjs so, String OldPassword, String strPath ) throws Exception {
        String retValue = null;
        
        return retValue;
    }
    @Override
    public void setPassword(SAMObjs so, String OldPassword, String NewPassword, String encryptedNewPassword, String strPath) throws Exception {
        String line="";
        String strMarker="";

        BufferedReader br = null;
        BufferedWriter bw = null;
        List<String> lineStorage = new ArrayList<String>();

        try{
            String strFileLoc = so.getFileLoc();

            // Rebasing swaps the first two characters of the location for the base path, e.g.
            // "/opt/sam" with "./srv.xml" gives "/opt/sam/srv.xml".
            if (strPath != null) {
                strFileLoc = strPath + strFileLoc.substring(2);
            }
            strMarker = so.getMarker();

            br = new BufferedReader(new FileReader(strFileLoc));

            while(br.ready())
            {
                line = br.readLine();

                if (line.indexOf(strMarker) != -1)
                {
                    // For "<pwd>abc</pwd>", splitting on '>' and then '<' yields "abc" as the
                    // encrypted value and "/pwd" as the closing tag name used to rebuild the line.
                    String[] parse = line.split(">");
                    String[] parse2 = parse[1].split("<");

                   String encryptedOldPW = parse2[0];
                   String oldDecryptedPW = EncryptDecrypt.initDecryptor(encryptedOldPW);

                   // If decryption does not yield the old password, the exception is thrown before
                   // the writer exists, leaving the file unchanged.
                   if ( oldDecryptedPW.equals(OldPassword))
                     line = parse[0] + ">" + encryptedNewPassword + "<" + parse2[1] + ">";
                   else
                    throw new Exception("ERROR: Password validation failed.");
                 }
                 lineStorage.add(line);
            }

             // The file is truncated here, so every line had to be read beforehand.
             bw = new BufferedWriter(new FileWriter(strFileLoc));

             for(int i=0;i<lineStorage.size();i++)
                {
                    bw.write(lineStorage.get(i));
                    bw.newLine();
                }
                // Flushing pushes the buffered lines into the file at this point; the writer
                // itself is closed in the finally block.
                bw.flush();
                System.out.println(strFileLoc + " updated successfully.");
        }
        catch(FileNotFoundException fEx)
        {
            // A missing file is printed, not rethrown, so setPassword returns normally with
            // nothing changed.
            System.out.println("File not found. " + fEx.getMessage());
            fEx.printStackTrace();
        }
        catch(Exception ex)
        {
                    ex.printStackTrace();
                    throw ex;
        }
        finally
        {
            if(br!=null)
            {
                try
                {
                    br.close();
                }
                catch(IOException ioException){}
            }
            if(bw!=null)
            {
                try
                {
                    // The buffered lines were flushed to the file above; closing releases it.
                    bw.close();
                }
                catch(IOException ioException){}
            }
        }
    }
}
