/*
 * Supplies the images drawn for topology graph nodes. Per-class icons are loaded once into static
 * arrays indexed by class position. They are tinted by severity on first request and cached per
 * severity. Template, low-fidelity or partly transparent nodes get decals composited on top, and
 * the results go into a string-keyed cache. getDefaultNodeUI builds a node UI holding its own
 * pixel copy of the stock image, and setNodeImage later swaps in a state image, either by
 * overwriting those pixels or by replacing the image. The UI also draws an unfold mark near the
 * node's right edge from a lazily loaded shared image, and restyles disabled grapples.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.drawing.geometry.TSRect;
import com.tomsawyer.drawing.geometry.TSSize;
import com.tomsawyer.graphicaldrawing.TSTransform;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import com.tomsawyer.graphicaldrawing.awt.TSEGraphics;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;
import com.tomsawyer.graphicaldrawing.ui.TSEImageNodeUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A UI delegate for class DefaultTopoNode.
 */
public class DefaultTopoNodeUI extends TSEImageNodeUI {

    private static final long serialVersionUID = 2600L;
    private static TSEFont s_nodeFont;
    /**
     * Fallback large image returned for unknown class IDs and for images that fail to load, tint
     * or composite; IMG_ERROR_14 plays the same role for leaf images.
     */
    private static TSEImage IMG_ERROR_48 = new TSEImage("/com/ca/sam/client/images/ciclass/empty_48.png");
    private static Image IMG_ERROR_14 = new TSEImage("/com/ca/sam/client/images/ciclass/empty_14.png").getImage();

    // Store this image cache to hold more than diagram scope universally
    private static BufferedImage s_unfoldImg = null;
    /**
     * Defaults used by getHideMarkBounds and drawHideMark until setupUnfoldImageCache replaces
     * them with the loaded image's real size.
     */
    private static int s_iUnfoldImgWidth = 18;
    private static int s_iUnfoldImgHeight = 18;

    /**
     * Ordinals index both arrStateTints and the per-severity icon caches, so the constant order
     * must match arrStateTints; UNKNOWN is last and has a null tint.
     */
    public enum NodeSeverity {

        NORMAL, SIGNALED, MAJOR, CRITICAL, DOWN, UNKNOWN;

        /**
         * An out-of-range index, e.g. 6 or -1, throws inside values()[], is logged, and yields
         * UNKNOWN instead.
         */
        public static NodeSeverity fromOrdinal(int index) {
            try {
                return NodeSeverity.values()[index];
            } catch (Exception ex) {
                ErrorLog.log("NodeSeverity lookup failed.  " + ex.toString());
            }
            return UNKNOWN;
        }

        /**
         * The same range test fromOrdinal depends on, without logging: true for 0 through 5.
         */
        public static boolean isValidOrdinal(int iOrdinal) {
            return iOrdinal >= 0 && iOrdinal < NodeSeverity.values().length;
        }
    }

    /**
     * Decal per admin status, indexed by AdminStatusType ordinal; a null entry means no status
     * decal is composited.
     */
    private static Image[] s_adminDecals = null;

    static {
        // Table should defined in ordinal order: OPERATIONAL, MAINTENANCE, DIAGNOSTIC, TESTING, UNMANAGED
        s_adminDecals = new Image[AdminStatusType.values().length];
        s_adminDecals[AdminStatusType.OPERATIONAL.ordinal()] = null; // no decal for operational
        s_adminDecals[AdminStatusType.MAINTENANCE.ordinal()] = TopoResources.DECAL_MAINTENANCE;
        s_adminDecals[AdminStatusType.DIAGNOSTIC.ordinal()] = TopoResources.DECAL_DIAGNOSTIC;
        s_adminDecals[AdminStatusType.TESTING.ordinal()] = TopoResources.DECAL_TESTING;
        s_adminDecals[AdminStatusType.UNMANAGED.ordinal()] = TopoResources.DECAL_DIAGNOSTIC;
    }

    /**
     * Number of known classes; it sizes both gray image arrays and is the bound every
     * getImageIndex result is checked against before an array is indexed.
     */
    private static final int CLASS_IMAGE_COUNT = CIClassLookup.getClassCount(0L);
    private static final TSEImage[] s_arrNodeGrayImages = new TSEImage[CLASS_IMAGE_COUNT];
    private static final Image[] s_arrLeafGrayImages = new Image[CLASS_IMAGE_COUNT];
    /**
     * Large images used in color icon mode; the static block points this at the same array object
     * as s_arrNodeGrayImages.
     */
    private static TSEImage[] s_arrNodeColorImages;

    /**
     * Composited node images keyed by makeNodeImageKey, so each combination of mode, template, low
     * fidelity, class, opacity, severity and admin status is built only once per runtime.
     */
    private static final Hashtable<String, TSEImage> s_templateImages = new Hashtable<String, TSEImage>();

    /**
     * One slot per severity, each holding a class-indexed array; entries start null and are filled
     * by tinting the UNKNOWN (gray) array on first use.
     */
    private static Object[] s_arrNodeIconsByColor;
    private static Object[] s_arrLeafIconsByColor;

    final static Color clrGreen = new Color(154, 232, 0);
    final static Color clrYellow = new Color(255, 247, 0);
    final static Color clrOrange = new Color(255, 153, 0);
    final static Color clrRed = new Color(255, 0, 0);
    final static Color clrBurgundy = new Color(77, 13, 13);
    final static Color clrSelBlue = new Color(0x00, 0xa8, 0xff);

    /**
     * Tint per NodeSeverity ordinal, NORMAL green through DOWN burgundy; UNKNOWN has no tint
     * because its slot holds the gray images directly and is never tinted.
     */
    protected final static TSEColor arrStateTints[] = {new TSEColor(clrGreen), new TSEColor(clrYellow), new TSEColor(clrOrange), new TSEColor(clrRed),
            new TSEColor(clrBurgundy), null};


    final static TSEColor tseSelBlue = new TSEColor(clrSelBlue);

    /**
     * Returns the selected color.
     */
    public static TSEColor getSelectedColor(int iState) {
        // Gray is returned only if the assignment below leaves color null; the state argument does
        // not change the result.
        TSEColor color = null;
        try {
            // Return blue highlight for all states... sorry green.
            color = tseSelBlue;
        } catch (Exception e) {}

        return (null == color) ? TSEColor.gray : color;
    }

    /**
     * Initial selection and border color given to each new node UI by its constructor.
     */
    static final TSEColor s_clrUnknown = getSelectedColor(NodeSeverity.UNKNOWN.ordinal());

    /**
     * Maps a class ID to its position in the image arrays, filled in the order
     * CIClassLookup.getClassIDs returns the IDs.
     */
    private static Hashtable<Integer, Integer> s_mapID2Index = new Hashtable<Integer, Integer>();

    /**
     * Unknown class IDs map to Integer.MAX_VALUE, so each caller's check against CLASS_IMAGE_COUNT
     * routes them to an error image.
     */
    private static int getImageIndex(int iNodeClassID) {
        Integer imageIndex = s_mapID2Index.get(Integer.valueOf(iNodeClassID));
        return (null == imageIndex) ? Integer.MAX_VALUE :  imageIndex.intValue();
    }

    static {
        int iClassIndex = 0;
        // For each class, record its index, then take the large image from the lookup or else from
        // a resource named by the class ID (e.g. ID 12 gives class_ico_12_48.png), falling back to
        // IMG_ERROR_48; the small image follows the same steps with _14 names and IMG_ERROR_14.
        for (Integer classID : CIClassLookup.getClassIDs(0L)) {
            s_mapID2Index.put(classID, Integer.valueOf(iClassIndex));

            Image img = CIClassLookup.getClassImage(0L, classID, CIClassLookup.ClassImageType.LARGE);
            TSEImage tseImage = null != img ? new TSEImage(img) :
                    new TSEImage("/com/ca/sam/client/images/ciclass/" + MessageFormat.format("class_ico_{0}_48.png", String.valueOf(classID.intValue())));
            if (null != tseImage && null != tseImage.getImage()) {
                s_arrNodeGrayImages[iClassIndex] = tseImage;
            } else {
                s_arrNodeGrayImages[iClassIndex] = IMG_ERROR_48;
            }

            img = CIClassLookup.getClassImage(0L, classID, CIClassLookup.ClassImageType.SMALL);
            if (null == img) {
                img = new TSEImage("/com/ca/sam/client/images/ciclass/" + MessageFormat.format("class_ico_{0}_14.png", String.valueOf(classID.intValue()))).getImage();
            }

            if (null == img) {
                s_arrLeafGrayImages[iClassIndex] = IMG_ERROR_14;
            } else {
                s_arrLeafGrayImages[iClassIndex] = img;
            }

            ++iClassIndex;
        }

        // Assign the default color images which are the 'no have' gray scale images.
        s_arrNodeColorImages = s_arrNodeGrayImages;

        // One slot per severity, each a class-sized array of empty entries to be filled lazily by
        // the tinting paths.
        s_arrNodeIconsByColor = new Object[NodeSeverity.values().length];
        s_arrLeafIconsByColor = new Object[NodeSeverity.values().length];
        for (int i = 0; i < s_arrNodeIconsByColor.length; ++i) {
            s_arrNodeIconsByColor[i] = new TSEImage[s_arrNodeGrayImages.length];
            s_arrLeafIconsByColor[i] = new Image[s_arrLeafGrayImages.length];
        }

        // Slam in gray scale CI images as the 'unknown state' images.
        s_arrNodeIconsByColor[NodeSeverity.UNKNOWN.ordinal()] = s_arrNodeGrayImages;
        s_arrLeafIconsByColor[NodeSeverity.UNKNOWN.ordinal()] = s_arrLeafGrayImages;
    }


    /**
     * Loads the shared unfold mark as a BufferedImage and records its size; if conversion fails it
     * logs, returns false and leaves the 18x18 defaults.
     */
    private static boolean setupUnfoldImageCache() {
        s_unfoldImg = getBuffered(TopoResources.UNFOLD_NODE);

        if (null == s_unfoldImg) {
            ErrorLog.log("Unable to obtain UNFOLD_NODE image. Try restarting the Console.");
            return false;
        } else {
            s_iUnfoldImgWidth = s_unfoldImg.getWidth();
            s_iUnfoldImgHeight = s_unfoldImg.getHeight();
        }

        return true;
    }

    /**
     * Re-reads the node label font preference; only UIs created afterwards by getDefaultNodeUI
     * pick it up, and s_nodeFont stays null until this is first called.
     */
    public static void updateUIPrefs() {
        s_nodeFont = TopoPref.getFont(TopoPref.EFont.font_node_label);
    }

    /**
     * Builds the icon from the full-opacity, non-template, operational-status image, which goes
     * straight to the per-severity tinted cache.
     */
    public static ImageIcon getCIStateImageIcon(int iNodeClassID, NodeSeverity severity) {
        return new ImageIcon(getNodeStateImage(false, iNodeClassID, false, false, severity,
                AdminStatusType.OPERATIONAL).getImage());
    }

    public static ImageIcon getCIStateLeafImageIcon(int iLeafClassID, NodeSeverity severity) {
        return new ImageIcon(getLeafColorImage(iLeafClassID, severity));
    }

    /**
     * Leaf images have no decals or opacity variants; a tint failure stores IMG_ERROR_14 in the
     * cache so the failure is not retried.
     */
    private static Image getLeafColorImage(int iLeafClassID, NodeSeverity severity) {
        int imageIndex = getImageIndex(iLeafClassID);
        if (imageIndex >= CLASS_IMAGE_COUNT) {
            return IMG_ERROR_14;
        }

        // Use the cache of color leafs so far in the runtime. Build if needed.
        int iSevOrdinal = severity.ordinal();
        Image image = ((Image[])s_arrLeafIconsByColor[iSevOrdinal])[imageIndex];
        if (null == image) {
            // If unknown state, no color tinting needed.  Gray scale is it.
            Image grayImage = ((Image[])s_arrLeafIconsByColor[NodeSeverity.UNKNOWN.ordinal()])[imageIndex];

            // Tint the image by CI state. might be overkill, but this is im UI not an IIM server.
            image = tintGrayImage(grayImage, arrStateTints[iSevOrdinal]);
            if (null == image) {
                image = IMG_ERROR_14;
            }

            // Build the cache for color state.
            ((Image[])s_arrLeafIconsByColor[iSevOrdinal])[imageIndex] = image;
        }
        return image;
    }

    /**
     * Blends the gray image 62 percent toward the tint, with no transparent background color; the
     * node path uses 60 percent.
     */
    private static Image tintGrayImage(Image grayImage, TSEColor tint) {
        // TODO: make an IIPM pref out of this...
        final int percentTint = 62;
        final Color transparentBgCol = null;

        TintedImage tintedImage = new TintedImage(grayImage, tint.getColor(), percentTint, transparentBgCol);
        return tintedImage.getImage();
    }

    /**
     * Stock image for a new node: unknown severity and operational admin status.
     */
    private static TSEImage getDefaultNodeImage(boolean bColorIcon, int iNodeClassID, boolean bIsTemplate, boolean bIsLoFi) {
        AdminStatusType adminStatus = AdminStatusType.OPERATIONAL;
        return getNodeStateImage(bColorIcon, iNodeClassID, bIsTemplate, bIsLoFi, NodeSeverity.UNKNOWN, adminStatus);
    }

    private static TSEImage getNodeStateImage(boolean bColorIcon, int iNodeClassID, boolean bIsTemplate, boolean bIsLoFi,
                                              NodeSeverity state, AdminStatusType adminStatus) {
        return getNodeImageEx(bColorIcon, iNodeClassID, TintedImage.Opacity.FULL, bIsTemplate, bIsLoFi, state, adminStatus);
    }

    /**
     * Plain nodes (not template, not low fidelity, full opacity) skip decals and the composite
     * cache and get the base color image directly. Others get the base image with a template decal
     * or an admin status decal in the upper left, plus a third-opacity low-fidelity decal in the
     * lower left, all drawn at the requested opacity.
     */
    private static TSEImage getNodeImageEx(boolean bColorIcon, int iNodeClassID, TintedImage.Opacity imageOpacity,
                                           boolean bIsTemplate, boolean bIsLoFi, NodeSeverity nodeSeverity,
                                           AdminStatusType adminStatus) {
        int imageIndex = getImageIndex(iNodeClassID);
        if (imageIndex >= CLASS_IMAGE_COUNT) {
            return IMG_ERROR_48;
        }
        if (!bIsTemplate && !bIsLoFi && TintedImage.Opacity.FULL == imageOpacity) {
            return getBaseColorImage(bColorIcon, iNodeClassID, nodeSeverity);
        }

        // Dissociate node color from selection border when in color icon mode.
        if (bColorIcon) {
            // Forcing UNKNOWN before the key is built lets all severities share one cached
            // composite in color icon mode, where the base image ignores severity anyway.
            nodeSeverity = NodeSeverity.UNKNOWN;
        }

        String strImageKey = makeNodeImageKey(bColorIcon, bIsTemplate, bIsLoFi, iNodeClassID, imageOpacity,
                nodeSeverity, adminStatus);
        TSEImage templImage = s_templateImages.get(strImageKey);
        if (null == templImage) {
            // Wow, this should get hit only for template or selected nodes in OnePlane and Traditional style widgets and icons.
            boolean bShowTrace = DebugHelper.isChartDebugOn();
            // Timing is measured and printed only while chart debugging is on.
            TraceTimer tt = bShowTrace ? new TraceTimer() : null;

            // Build the baseline node color image from the color gray image.
            TSEImage nodeImage = getBaseColorImage(bColorIcon, iNodeClassID, nodeSeverity);

            // Decide what decals might bring the image to life.
            List<DecalData> decalList = new ArrayList<DecalData>();

            // Admin status decal
            if (bIsTemplate) {
                decalList.add(new DecalData(TopoResources.DECAL_TEMPLATE, TintedImage.Location.UL_CORNER, null));
            } else {
                // An admin status ordinal outside the decal table is logged, and the image is
                // built without a status decal.
                try {
                    Image statusDecal = s_adminDecals[adminStatus.ordinal()];
                    if (null != statusDecal) {
                        decalList.add(new DecalData(statusDecal, TintedImage.Location.UL_CORNER, null));
                    }
                } catch (Exception ex) {
                    ErrorLog.log("Exception decoding admin status icon decal: " + ex.toString());
                }
            }
            if (bIsLoFi) {
                decalList.add(new DecalData(TopoResources.DECAL_LOFIDELTY, TintedImage.Location.LL_CORNER,
                        TintedImage.Opacity.THIRD));
            }

            // Craft the new image.
            templImage = TintedImage.overlayDecalImage(nodeImage.getImage(), imageOpacity, decalList);
            // A failed composite returns IMG_ERROR_48 but is not cached, so the next call for the
            // same key tries to build it again.
            if (null == templImage) {
                templImage = IMG_ERROR_48;
            } else {
                // Store in cache for next time.
                s_templateImages.put(strImageKey, templImage);
            }

            if (bShowTrace) {
                tt.printDuration();
            }
        }

        return templImage;
    }

    private static final String STR_KEY_SEP = "/";

    /**
     * Fields are joined with "/", e.g. color mode off, template on, low fidelity off, class 12,
     * opacity ordinal 0, severity ordinal 5, admin ordinal 0 gives "0/1/0/12/0/5/0".
     */
    private static String makeNodeImageKey(boolean bColorIcon, boolean bTemplate, boolean bIsLoFi, int iNodeClassID,
                                           TintedImage.Opacity opacity, NodeSeverity severity, AdminStatusType adminStatus) {
        return (bColorIcon ? "1" : "0") + STR_KEY_SEP + (bTemplate ? "1" : "0") + STR_KEY_SEP + (bIsLoFi ? "1" : "0") + STR_KEY_SEP +
                String.valueOf(iNodeClassID) + STR_KEY_SEP + String.valueOf(opacity.ordinal())
                + STR_KEY_SEP + String.valueOf(severity.ordinal()) + STR_KEY_SEP + String.valueOf(adminStatus.ordinal());
    }

    /**
     * In color icon mode the color array is used untouched; otherwise the severity cache is filled
     * on first use by tinting the gray image.
     */
    private static TSEImage getBaseColorImage(boolean bColorIcon, int iNodeClassID, NodeSeverity nodeSeverity) {
        int imageIndex = getImageIndex(iNodeClassID);
        if (imageIndex >= CLASS_IMAGE_COUNT) {
            return IMG_ERROR_48;
        }

        TSEImage image = null;
        if (bColorIcon) {
            // When chart is in color icon mode use the current color icons or make sure they
            // revert to bitmap color icons. Do not do state color icon rendering.
            image = s_arrNodeColorImages[imageIndex];
        } else {
            // Use the cache of color images so far in the runtime. Build if needed.
            int iSeverityIndex = nodeSeverity.ordinal();
            image = ((TSEImage[])s_arrNodeIconsByColor[iSeverityIndex])[imageIndex];
            if (null == image) {
                // If unknown state, no color tinting needed.  Gray scale is it.
                TSEImage grayImage = ((TSEImage[])s_arrNodeIconsByColor[NodeSeverity.UNKNOWN.ordinal()])[imageIndex];

                // Tint the image by CI state. might be overkill, but this is im UI not an IIM server.
                image = tintGrayImageTSE(grayImage, arrStateTints[iSeverityIndex]);

                // Build the cache for color state.
                ((TSEImage[])s_arrNodeIconsByColor[iSeverityIndex])[imageIndex] = image;
            }
        }

        if (null == image) {
            image = IMG_ERROR_48;
        }

        return image;
    }

    /**
     * Blends 60 percent toward the tint and wraps the result in a new TSEImage for the node
     * caches.
     */
    private static TSEImage tintGrayImageTSE(TSEImage tseGrayImage, TSEColor tint) {
        // TODO: make an IIPM pref out of this...
        final int percentTint = 60;
        final Color transparentBgCol = null;

        TintedImage tintedImage = new TintedImage(tseGrayImage.getImage(), tint.getColor(), percentTint, transparentBgCol);
        return new TSEImage(tintedImage.getImage());
    }


    /**
     * Returns the image itself if it is already a BufferedImage, otherwise the result of
     * TopoResources.getImage if that is one, and otherwise null, so callers must allow for null.
     */
    public static BufferedImage getBuffered(Image image) {
        //assume if already bufferedimage, then image complete?
        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }

        image = TopoResources.getImage(image);

        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }
        return null;
    }

    /**
     * Each UI gets a private pixel copy of the cached stock image, because setNodeImage writes new
     * pixels into the UI's own image in place and would otherwise alter the shared cache entry.
     */
    public static DefaultTopoNodeUI getDefaultNodeUI(boolean bColorIcon, int iClassID, boolean bIsTemplate) {
        DefaultTopoNodeUI nodeUI = new DefaultTopoNodeUI(bColorIcon);
        BufferedImage stockImage = getBuffered(getDefaultNodeImage(bColorIcon, iClassID, bIsTemplate, false).getImage());

        BufferedImage imageCopy = createBufferedImageCopy(stockImage);
        nodeUI.setImage(new TSEImage(imageCopy));
        nodeUI.setFitToImage(false);
        nodeUI.setFont(s_nodeFont);
        return nodeUI;
    }

    /**
     * Copies pixels into a new image of the same size and type through tile (0,0), which for a
     * BufferedImage created this way covers the whole image.
     */
    private static BufferedImage createBufferedImageCopy(BufferedImage srcImg) {
        BufferedImage cpyImg = new BufferedImage(srcImg.getWidth(), srcImg.getHeight(),
                srcImg.getType());
        Raster srcRaster = srcImg.getData();
        WritableRaster cpyRaster = cpyImg.getWritableTile(0, 0);
        cpyRaster.setRect(srcRaster);
        cpyImg.releaseWritableTile(0, 0);
        return cpyImg;
    }


    /**
     * Chooses between the color icon array and severity-tinted images whenever this UI requests a
     * node image.
     */
    private boolean m_bColorIconMode = false;

    public DefaultTopoNodeUI(boolean bColorIcon) {
        m_bColorIconMode = bColorIcon;
        setSelectedColor(s_clrUnknown);
        setBorderColor(s_clrUnknown);
    }

    /**
     * When the new image has the same width and height as the current one, its pixels overwrite
     * the current image and null is returned. Otherwise a copy of the new image is installed, and
     * the size change is returned for the caller to adjust the node bounds; e.g. going from 48x48
     * to 64x64 returns (16, 16).
     */
    public TSSize setNodeImage(int iClassID, TintedImage.Opacity opacity, boolean
            bIsTemplate, boolean bIsLoFi, NodeSeverity nodeSeverity, AdminStatusType adminStatus) {
        BufferedImage bufImage = null;
        // TODO: resizing causes problem, need to handle with updating geometry

        final TSEImage newTSEImage = getNodeImageEx(m_bColorIconMode, iClassID, opacity, bIsTemplate, bIsLoFi, nodeSeverity, adminStatus);
        final BufferedImage newImage = getBuffered(newTSEImage.getImage());
        final BufferedImage curImage = getBuffered(getImage().getImage());

        //same size, copy in data
        if ((newImage != null) && (curImage != null) && (newImage.getWidth() == curImage.getWidth()) &&
                (newImage.getHeight() == curImage.getHeight())) {
            Raster newRaster = newImage.getData();

            if (null != newRaster) {
                bufImage = getBuffered(getImage().getImage());

                if (null != bufImage) {
                    bufImage.setData(newRaster);
                }
            }
        }

        if (null == bufImage) {
            //not BufferedImage or size mismatch, replace setImage()
            TSEImage newTSEImageCopy = new TSEImage(createBufferedImageCopy(newImage));
            setImage(newTSEImageCopy);

            //return size difference to adjust rectangle, image stays top aligned, etc
            return new TSSize(newImage.getWidth() - curImage.getWidth(), newImage.getHeight() - curImage.getHeight());
        }

        return null;
    }

    public boolean isColorIconMode() {
        return m_bColorIconMode;
    }

    public void setColorIconMode(boolean colorIconMode) {
        m_bColorIconMode = colorIconMode;
    }

    /**
     * Returns the hide mark bounds, scaled to the parent graph scaling factor.
     */
    public TSRect getHideMarkBounds() {
        // Tries to load the mark image; on failure the 18x18 defaults still give a box. The -2
        // border pushes the box outward: for a 48-high icon centered at x=100 with an 18x18 mark,
        // x runs from 108 to 126.
        if (null == s_unfoldImg) {
            setupUnfoldImageCache();
        }


        final int iconSize = getImage().getImage().getHeight(null);
        final int iconBorder = -2;
        TSRect newBounds = new TSRect(getCenterX() + (iconSize / 2) - s_iUnfoldImgWidth - iconBorder,
                getTop() - iconSize + s_iUnfoldImgHeight + iconBorder,
                getCenterX() + (iconSize / 2) - iconBorder, getTop() - iconSize + iconBorder);

        return newBounds;
    }

    public void drawHideMark(TSEGraphics graphics) {
        // Skips drawing when the mark cannot load, the graphics has no transform, or the scaled
        // size truncates below one pixel, e.g. 18 at scale 0.05 gives 0.
        if (null == s_unfoldImg) {
            if (false == setupUnfoldImageCache()) {
                return;
            }
        }

        // Scale the size of the mark according to the scale of the graph.
        TSTransform tsx = graphics.getTSTransform();
        if (null == tsx) {
            ErrorLog.log("Unable to obtain TSTransform. Try restarting the Console.");
            return;
        }

        // Both dimensions are scaled by the transform's X scale factor.
        final int imgWidth = (int)((double)s_iUnfoldImgWidth * tsx.getScaleX());
        final int imgHeight = (int)((double)s_iUnfoldImgHeight * tsx.getScaleX());
        if (imgWidth < 1 || imgHeight < 1) {
            return;
        }


        final int iconSize = getImage().getImage().getHeight(null);
        final int iconBorder = -2;
        // The anchor uses the same offsets as getHideMarkBounds, converted to device coordinates.
        final Point ptMark = tsx.pointToDevice(getCenterX() + (iconSize / 2) - s_unfoldImg.getWidth() - iconBorder,
                getTop() - iconSize + s_unfoldImg.getHeight() + iconBorder);

        // Resets the composite to opaque source-over, so an alpha set earlier on the graphics does
        // not fade the mark.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        graphics.drawImage(s_unfoldImg.getScaledInstance(imgWidth, imgHeight, Image.SCALE_SMOOTH), ptMark.x, ptMark.y, null);
    }

    /**
     * Grapples 5, 6, 9 and 10 are drawn as enabled grapples plus two filled rectangles of the
     * bound's size: 5 at y+height and x-width, 6 at y-height and x-width, 9 at y+height and
     * x+width, 10 at y-height and x+width. Any other grapple value draws nothing.
     */
    public void drawDisabledGrapple(TSEGraphics graphics, int grapple, Rectangle bound) {
        switch (grapple) {

            // make all disabled grapples look the same as the enabled ones.
            case 5:
                super.drawEnabledGrapple(graphics, grapple, bound);
                graphics.fillRect(bound.x, bound.y + bound.height,
                        bound.width, bound.height);
                // clean up other stray lines.
                graphics.fillRect(bound.x - bound.width, bound.y,
                        bound.width, bound.height);
                break;

            case 6:
                super.drawEnabledGrapple(graphics, grapple, bound);
                graphics.fillRect(bound.x, bound.y - bound.height, bound.width, bound.height);
                graphics.fillRect(bound.x - bound.width, bound.y, bound.width, bound.height);
                break;

            case 9:

                super.drawEnabledGrapple(graphics, grapple, bound);
                graphics.fillRect(bound.x, bound.y + bound.height,
                        bound.width, bound.height);

                // clean up other stray lines.
                graphics.fillRect(bound.x + bound.width, bound.y,
                        bound.width, bound.height);
                break;

            case 10:
                super.drawEnabledGrapple(graphics, grapple, bound);
                graphics.fillRect(bound.x, bound.y - bound.height,
                        bound.width, bound.height);

                // clean up other stray lines.
                graphics.fillRect(bound.x + bound.width, bound.y,
                        bound.width, bound.height);
                break;
        }
    }

}
