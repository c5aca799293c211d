package com.ca.sam.client.topology.util;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The CIClassLookup class provides static lookups of class information from the default TypeRepository
 */
public class CIClassLookup
{
    private static TypeRepository s_typeRepository = null;
    private static final String strFamilyKeyPrefix = "com.ca.sam.client.topology.ciclass_family.";
    public static final String CLASS_IMAGE_RSRC_PATH="/com/ca/sam/client/images/ciclass/";

    /**
     * If the bootstrap fails, s_typeRepository stays null and every lookup below throws
     * NullPointerException.
     */
    static
    {
        try
        {
            s_typeRepository = TypeRepository.Context.getDefaultRepository();
            DebugLog.log("TypeRepository bootstrap OK.");
        }
        catch (Exception ex)
        {
            ErrorLog.log("TypeRepository bootstrap failed. " + ex.toString());
        }
    }

    /**
     * None of the lookups use domainID; all of them query the default repository.
     */
    public static int getClassCount(long domainID)
    {
        return s_typeRepository.getClassIDs().size();
    }
    
    public static Set<Integer> getClassIDs(long domainID)
    {
        // The repository's set is returned as is; no copy is made here.
        return s_typeRepository.getClassIDs();
    }

    public static Set<Integer> getModelerClassIDs(long domainID)
    {
        Set<Integer> classIDs = s_typeRepository.getClassIDs();

        Set<Integer> modSet = new HashSet<Integer>();
        for (Integer classID : classIDs)
        {
            USMType type = s_typeRepository.getType(classID);
            if (false == type.isModeled()) continue;
            modSet.add(classID); // else, it's a modeled type
        }
        return modSet;
    }

    public static boolean isValidClassID(long domainID, int iClassID)
    {
        return (null != s_typeRepository.getType(iClassID)); // null means NO match
    }

    /**
     * Returns the localized name for a type based on a class ID.  If the ID is invalid the
     * "unknown" name is returned.
     *
     * @param iClassID a valid USMType classID
     * @return localized name of the USMClass
     */
    public static String getClassName(long domainID, int iClassID)
    {
        return getClassName(domainID, iClassID, true);
    }
    
    /**
     * Returns a localized or short (tag) name for a type based on a class ID.  If the ID is invalid the
     * "unknown" name is returned.
     *
     * @param iClassID   a valid USMType classID
     * @param bLocalized denotes whether a localized tag value is desired
     * @return localized name or type tag of the USMClass
     */
    public static String getClassName(long domainID, int iClassID, boolean bLocalized)
    {
        String strRes;
        // Class ID 65535 is resolved by name before the repository is consulted.
        if (iClassID == 65535)  // top level class node
        {
            strRes = "TopLevelClassNode";
            if (bLocalized)
                strRes = "com.ca.sam.common." + strRes;
        }
        else
        {
            USMType type = s_typeRepository.getType(iClassID);

            if (null == type)
            {
                strRes = "unknown";
                if (bLocalized)
                    strRes = "com.ca.sam.common." + strRes;
            }
            else
            {
                strRes = bLocalized ? type.getI18nKeySSAType() : type.getTypeTag();
            }
        }
        // On the localized path, strRes is a resource key that is resolved here. Otherwise the raw
        // tag or name is returned.
        return bLocalized ? ResourceManager.getString(strRes) : strRes;
    }

    /**
     * Returns the category (family) name for an entity class ID
     *
     * @param iClassID a valid USMType classID
     * @return family tag of the USMClass
     */
    public static String getFamilyName(long domainID, int iClassID)
    {
        USMType usmType = s_typeRepository.getType(iClassID);
        // An unknown class ID falls back to family 0.
        int familyId = ((null == usmType) ? 0 : usmType.getFamilyId());

        String familyName = ResourceManager.getString(strFamilyKeyPrefix + String.valueOf(familyId));
        // A missing key is detected by the result still starting with the key prefix. In that case
        // the name for family 0 is used.
        if (familyName.startsWith(strFamilyKeyPrefix)) // family ID not found
            familyName = ResourceManager.getString(strFamilyKeyPrefix + String.valueOf(0)); // use family 0

        return familyName;
    }

    /**
     * Returns Class significance value, as used in the hierarchy of prominence
     *
     * @param iClassID a valid USMType classID
     * @return signifcance value; (-1) for invalid classIDs
     */
    public static Integer getSignificance(long domainID, int iClassID)
    {
        USMType usmType = s_typeRepository.getType(iClassID);
        // Returns -1 for an ID unknown to the repository.
        return (null == usmType) ? -1 : usmType.getSignificance();
    }

    public static enum ClassImageType { SMALL, LARGE};

    /**
     * getClassImage
     * @param iClassID  USM caching class ID
     * @param imageType Small/Large image
     * @return class image, or null if none
     */
    public static Image getClassImage(long domainID, int iClassID, ClassImageType imageType)
    {
        USMType usmType = s_typeRepository.getType(iClassID);
        Image image = null;

        if (null != usmType)
        {
            try
            {
                byte [] imageBytes = null;
                // Any other imageType, including null, leaves imageBytes null.
                if (ClassImageType.SMALL == imageType)
                    imageBytes = usmType.smallIconBuff;
                else if (ClassImageType.LARGE == imageType)
                    imageBytes = usmType.largeIconBuff;

                // no image bytes: load the image resource named by the type instead
                if (null == imageBytes || imageBytes.length < 1)
                {
                    String resourceImageName = null;
                    if (ClassImageType.SMALL == imageType) // prefer "real image" reference based on image type
                        resourceImageName = usmType.smallIconName;
                    else if (ClassImageType.LARGE == imageType)
                        resourceImageName = usmType.largeIconName;

                    if (null != resourceImageName && resourceImageName.length() > 0) // we have a name..
                        imageBytes = getResourceImage(resourceImageName);
                }
                // Any exception is logged and null is returned instead of an image.
                image = TopoResources.createImage(imageBytes, null);
            }
            catch (Exception ex)
            {
                ErrorLog.logException("ClassImage type=" + imageType.name(), ex, true);
            }
        }
        return image;
    }

    /**
     * getResourceImage - given the file name of an image, returns the bytes that
     * represent the image
     *
     * @param resourceImageName - name of the image file, relative to the default path
     * @return - the bytes that make up the image object, or null if the resource is not found
     */
    private static byte[] getResourceImage(String resourceImageName)
        throws Exception
    {
        byte [] imageBytes = null;

        // The name is resolved from the classpath root under CLASS_IMAGE_RSRC_PATH. A missing
        // resource yields null.
        InputStream fis = CIClassLookup.class.getResourceAsStream(CIClassLookup.CLASS_IMAGE_RSRC_PATH + resourceImageName);
        if (null != fis)
        {
            ByteArrayOutputStream baosRead = new ByteArrayOutputStream();
            int nRead, nBytes = 32768;
            byte[] buf = new byte[nBytes];   // read in 32k chunks
            int iBuf = 0;

            while (true)
            {
                // read may return fewer bytes than requested, so only nRead bytes are copied; -1
                // ends the loop.
                nRead = fis.read(buf, 0, nBytes);
                if (nRead < 0) break;
                baosRead.write(buf, 0, nRead);
                iBuf++;
            }
            baosRead.flush();
            // The stream is closed only when reading finishes normally.
            fis.close();
            imageBytes = baosRead.toByteArray();
        }
        return imageBytes;
    }

    /**
     * private ctor
     */
    private CIClassLookup() { /* static lookups only; no instances */ }
}
