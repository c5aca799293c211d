/*
 * Replaces the encrypted password attribute in an mtc_*.xml configuration file, but only after the
 * decrypted current value matches the caller's old password. The SAMObjs supplies a starting file
 * location and the marker text that picks the line to change. The directory part of that location
 * is scanned for the XML file, and the chosen path is stored back into the SAMObjs. The file is
 * then read fully into memory, the marked line is edited, and the whole file is rewritten.
 */
package com.ca.sam.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ManageMTC implements ManageFiles {

    @Override
    public void setPassword(SAMObjs so, String OldPassword, String NewPassword, String encryptedNewPassword, String strPath) throws Exception {
        String line="";
        String strMarker="";
        BufferedReader br = null;
        BufferedWriter bw = null;
        List<String> lineStorage = new ArrayList<String>();
        String[] cfgPath;

        try{
            String strFileLoc = so.getFileLoc();

            // When a base path is given, it replaces the first two characters of the stored
            // location; for example, base "/opt/sam" with location "./cfg/mtc_a.xml" gives
            // "/opt/sam/cfg/mtc_a.xml".
            if (strPath != null) {
                strFileLoc = strPath + strFileLoc.substring(2);
            }
            
            // The regex matches "mtc" followed by zero or more underscores, so element 0 is
            // everything before the first "mtc" and serves as the directory, e.g. "/opt/sam/cfg/".
            cfgPath = strFileLoc.split("mtc_*");
            File cfg_dir = new File(cfgPath[0]);
            File[] fileArray = cfg_dir.listFiles();
            for (int i = 0; i < fileArray.length; i++) {
                if (fileArray[i].isDirectory())
                    continue;
                else {
                    String filename = fileArray[i].getName();
                    // The first regular file in listing order whose name contains "mtc_" and ends
                    // in ".xml" is used; if none matches, the composed location from above stays
                    // in effect.
                    if (!filename.contains("mtc_") || !filename.endsWith(".xml"))
                        continue;
                    strFileLoc = cfgPath[0] + filename;
                    so.setFileLoc(strFileLoc);
                    break;
                }
            }
            strMarker = so.getMarker();
   
            br = new BufferedReader(new FileReader(strFileLoc));

            while(br.ready())
            {
                line = br.readLine();

                if(line.indexOf(strMarker)!=-1)
                {
                    // For a line such as <x password="abc" y="1"/>, parse[0] is "<x " and
                    // parse2[0] is the encrypted value "abc".
                    String[] parse = line.split("password=\"");
                    String[] parse2 = parse[1].split("\"");
                    String encryptedOldPW = parse2[0];
                    String oldDecryptedPW = EncryptDecrypt.initDecryptor(encryptedOldPW);

                    // A mismatch throws before the writer is opened, so the file is left
                    // unchanged.
                    if(!oldDecryptedPW.equals(OldPassword))
                        throw new Exception("ERROR: Password validation failed.");

                    // Everything from the closing quote onward is kept, so the example becomes <x
                    // password="NEW" y="1"/>.
                    line = parse[0] + "password=\"" + encryptedNewPassword + parse[1].substring(parse[1].indexOf('"'));
                }

                lineStorage.add(line);

            }
   
            // All lines were collected first because opening the writer truncates the file that
            // was being read.
            bw = new BufferedWriter(new FileWriter(strFileLoc));

            for(int i=0;i<lineStorage.size();i++)
            {
                bw.write(lineStorage.get(i));
                bw.newLine();
            }
            bw.close();
            System.out.println(strFileLoc + " updated successfully.");

        }
        catch(FileNotFoundException fEx)
        {
            // A missing file is reported here but not rethrown, so the caller returns normally
            // without any update.
            System.out.println("File not found. "+fEx.getMessage());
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
                    bw.close();
                }
                catch(IOException ioException){}
            }
        }
    }

}
