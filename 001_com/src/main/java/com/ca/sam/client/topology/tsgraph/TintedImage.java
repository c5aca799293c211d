package com.ca.sam.client.topology.tsgraph;

import com.rendato.util.log.DebugLog;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The TintedImage class defines a special type of ImageIcon derived from an existing ImageIcon.
 * The TintedImage is the source ImageIcon with a tinting operation applied (See TintedImageFilter).<p>
 *
 * A TintedImage is prepared during construction; thereafter, it is immutable. The tinted image is
 * available through its getImage() method and is referenced by the following methods: <p>
 * <p>
 * public static ImageIcon getTintedImage(ImageIcon base, Component comp, Color tint, int percentTint, Color transparent)
 */
public final class TintedImage extends ImageIcon
{
    /**
     * Declaration order must match s_opacities, because getOpacity indexes that array by ordinal.
     */
    public enum Opacity
    {
        FULL,
        THREEQTRS,
        HALF,
        THIRD,
        FOURTH,
        FIFTH,
        TENTH
    }

    private static final long serialVersionUID = 2600L;

    private static final AlphaComposite A_TENTH = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
    private static final AlphaComposite A_FIFTH = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
    private static final AlphaComposite A_FOURTH = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
    private static final AlphaComposite A_THIRD = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
    private static final AlphaComposite A_HALF = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.50f);
    private static final AlphaComposite A_3QTRS = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f);
    private static final AlphaComposite A_FULL = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    /**
     * Ordered like the Opacity enum; reordering either one changes which alpha a given Opacity
     * gets.
     */
    private static final AlphaComposite[] s_opacities = { A_FULL, A_3QTRS, A_HALF, A_THIRD, A_FOURTH, A_FIFTH, A_TENTH };
    /**
     * A null opacity throws NullPointerException here. overlayDecalImage instead treats null as
     * FULL.
     */
    public static AlphaComposite getOpacity(Opacity opacity)
    {
        return s_opacities[opacity.ordinal()];
    }

    /**
     * The logic used for deciding how to percent-tint a TintedImage.
     * <p/>
     * The full tint weight is applied in the mid-tones of the pixel's red value, with the tint weight
     * decreasing as that value moves toward each end (black and white) of the scale.
     */
    protected static final int LO_CUT = 100;  // color value++ changing from black to color
    protected static final int HI_CUT = 170;  // color value++ changing from color to white
    /**
     * The tint weight follows the pixel's red value. Below LO_CUT it rises linearly from 0, from
     * LO_CUT to HI_CUT it is the full percentTint, and above HI_CUT it falls back to 0 at 255.
     */
    protected final class TintedImageFilter extends RGBImageFilter
    {
        protected final Color tint;
        protected final int percentTint;
        protected int red, green, blue;
        protected boolean bTransparentBackground = true;
        protected int transparentBackground;

        public TintedImageFilter(Color tintParm, int percentTintParm, Color transparentBackgroundParm)
        {
            // This lets the producer filter colormap entries instead of pixels, so filterRGB must
            // not depend on x or y.
            canFilterIndexColorModel = true; // hints to calling ImageProducer
            tint = tintParm;
            percentTint = percentTintParm;
            // The key is built fully opaque, so only opaque pixels of exactly this color become
            // transparent.
            if (transparentBackgroundParm != null)
                transparentBackground = 0xFF000000 |
                        transparentBackgroundParm.getRed() << 16 | transparentBackgroundParm.getGreen() << 8 |
                                transparentBackgroundParm.getBlue();
            else
                bTransparentBackground = false;

            // With a null tint, red/green/blue stay 0 and filterRGB returns every other pixel
            // unchanged.
            if (tintParm != null)
            {
                red = tintParm.getRed();
                green = tintParm.getGreen();
                blue = tintParm.getBlue();
            }
        }

        /**
         * Called by the Java Graphics mechanism to transform each pixel
         * @param x x coordinate of pixel
         * @param y y coordinate of pixel
         * @param rgb current RGB value of pixel
         * @return new RGB value of modified pixel - int encoded with alpha, red, green, blue bytes
         */
        @Override
        public final int filterRGB(int x, int y, int rgb)
        {
            // This check runs before the null-tint check, so the background is cleared even when
            // no tint is given.
            if (bTransparentBackground && rgb == transparentBackground)
                return 0x00000000;  // keep the transparent background transparent

            if (tint == null)
                return rgb;

            int alpha = (rgb >> 24) & 0xFF;
            final int inRed = (rgb >> 16) & 0xFF;
            final int inGreen = (rgb >> 8) & 0xFF;
            final int inBlue = rgb & 0xFF;

            if (inRed < LO_CUT)
            {
                // Example: percentTint 60, inRed 50 gives 50*60/100 = 30.
                int pctTintLo = (inRed * percentTint) / LO_CUT;
                return mixColors(alpha, inRed, inGreen, inBlue, red, green, blue, pctTintLo);
            }
            else if (inRed > HI_CUT)
            {
                // Example: percentTint 60, inRed 220 gives 60 - (50*60)/85 = 60 - 35 = 25; inRed
                // 255 gives 0.
                int pctTintHi = percentTint - (((inRed - HI_CUT) * percentTint) / (0xFF - HI_CUT));
                return mixColors(alpha, inRed, inGreen, inBlue, red, green, blue, pctTintHi);
            }
            else
            {
                return mixColors(alpha, inRed, inGreen, inBlue, red, green, blue, percentTint);
            }
        }
    }
    

    /**
     * Returns a mix of two colors, each provided in additive RGB form (red, green, blue).<p>
     *
     * @param alpha         Alpha transparency
     * @param red1          Weight of red in color 1 (0..255)
     * @param grn1          Weight of green in color 1 (0..255)
     * @param blu1          Weight of blue in color 1 (0..255)
     * @param red2          Weight of red in color 2 (0..255)
     * @param grn2          Weight of green in color 2 (0..255)
     * @param blu2          Weight of blue in color 2 (0..255)
     * @param percentTintParm Mix percentage, expressed as 0..100
     * @return Mix color, as an int32 with additive red, green, blue bytes.
     */
    public static int mixColors(final int alpha,
    							final int red1, final int grn1, final int blu1,
    							final int red2, final int grn2, final int blu2,
    							final int percentTintParm)
    {
        // Example: alpha 128, percent 60 gives 7680/255 = 30; a fully transparent pixel gets no
        // tint.
        final int percentTint    = (percentTintParm * alpha) / 255;  // scale percentage by alpha
        final int percentOriginal = 100 - percentTint;

        // Example: red1 200, red2 0, percentTint 30 gives (200*70 + 0)/100 = 140.
        int outRed = ((red1 * percentOriginal) + (red2 * percentTint)) / 100;
        int outGrn = ((grn1 * percentOriginal) + (grn2 * percentTint)) / 100;
        int outBlu = ((blu1 * percentOriginal) + (blu2 * percentTint)) / 100;

        outRed = Math.min(outRed, 0xFF);
        outGrn = Math.min(outGrn, 0xFF);
        outBlu = Math.min(outBlu, 0xFF);
        // The source alpha is passed through unchanged; only the color bytes are mixed.
        final int result = (alpha << 24) | (outRed << 16) | (outGrn << 8) | outBlu;

        return result;
    }

    /**
     * Generic ctor (no opacity)
     * @param icon               image to tint; must already be fully loaded
     * @param tint               tinting color for the image
     * @param percentTint        percentage blend of the color tint into the image, 0..100
     * @param transparentColor   region of the image expressed as transparent
     */
    public TintedImage(ImageIcon icon,
                       Color tint,
                       int percentTint,
                       Color transparentColor)
    {
        // The icon must already be fully loaded; any other status throws IllegalArgumentException.
        int status = icon.getImageLoadStatus();
        if (status == MediaTracker.COMPLETE)
        {
            ImageFilter colorFilter = new TintedImageFilter(tint, percentTint, transparentColor);
            Image img = Toolkit.getDefaultToolkit().createImage(
                    new FilteredImageSource(icon.getImage().getSource(), colorFilter));
            img.getWidth(icon.getImageObserver()); // triggers image preparation
            setImage(img);
        }
        else
            throw new IllegalArgumentException("Image not yet loaded");
    }

    /**
     * Generic ctor (no opacity)
     * @param image              image to tint
     * @param tint               tinting color for the image
     * @param percentTint        percentage blend of the color tint into the image, 0..100
     * @param transparentColor   region of the image expressed as transparent
     */
    public TintedImage(Image image,
                       Color tint,
                       int percentTint,
                       Color transparentColor)
    {
        // This constructor does no load-status check and accepts an image in any state.
        ImageFilter colorFilter = new TintedImageFilter(tint, percentTint, transparentColor);
        Image img = Toolkit.getDefaultToolkit().createImage(
                new FilteredImageSource(image.getSource(), colorFilter));
        setImage(img);
    }
    
    /**
     * Create a tinted version of a provided base image
     * @param base		base image, subject of tinting operation
     * @param comp		component which hosts the image; helps to setup the tinting operation
     * @param tint		what color tint is to be used
     * @param percentTint	pct alpha-tint weighting
     * @param transparent	transparent background (if any)
     * @return tinted image based on a new instance of a TintedImage (derived ImageIcon with a tinted image),
     *         or null if the base image failed to load
     */
    public static ImageIcon getTintedImage(ImageIcon base,
    								 	   Component comp,
    								 	   Color tint,
    								 	   int percentTint,
    								 	   Color transparent)
    {
        // An ERRORED image yields null; an incomplete one is waited for before tinting.
        int status = base.getImageLoadStatus();

        if (status == MediaTracker.ERRORED)
        {
            return null;
        }
        else if (status != MediaTracker.COMPLETE)
        {
            // synchronously track this...
            MediaTracker mediaTracker = new MediaTracker(comp);
            mediaTracker.addImage(base.getImage(), 0); // we're only tinting the whole thing (id ignored)
            // An interrupt ends the wait early and yields null with the interrupt status kept. The
            // constructor still throws if the icon's status is not COMPLETE.
            try { mediaTracker.waitForAll(); }
            catch (InterruptedException e) { DebugLog.log("Trace.ignoreEmptyBlock()"); Thread.currentThread().interrupt(); return null; }
            base = new ImageIcon(base.getImage()); // records the current load status of the image
            if (base.getImageLoadStatus() == MediaTracker.ERRORED)
                return null;
        }

        return new TintedImage(base, tint, percentTint, transparent);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Decal overlays
    /**
     * Where on the base image a decal image is placed.
     */
    public enum Location
    {
        CENTER,
        LL_CORNER,
        UL_CORNER,
        UR_CORNER,
        LR_CORNER
    }

    /**
     * Apply decal images to a given base image
     * @param baseImage         base image
     * @param imageOpacity      opacity level for the base image
     * @param decals            optional decal images; may be null
     * @return new TSEImage rendering based on passed image parameters
     */
    public static TSEImage overlayDecalImage(Image baseImage,
                                             Opacity imageOpacity,
                                             List<DecalData> decals)
    {
        // A null decal list is treated as an empty one.
        if (null == decals) decals = new ArrayList<DecalData>();

            // no overlay and full opacity: wrap the base image as is
        if (decals.size() < 1 && Opacity.FULL == imageOpacity)
            return new TSEImage(baseImage);

        final AlphaComposite imageAlpha = (null == imageOpacity) ? A_FULL : s_opacities[imageOpacity.ordinal()];
        // The 8-pixel border is added only when decals exist. The base is drawn at (8,8) in a
        // buffer 8 pixels wider and taller, so decals placed at offset 0 extend past its top-left
        // edge.
        int iBorder = (decals.size() > 0) ? 8 : 0;

        ImageIcon iiBase = new ImageIcon(baseImage);
        int iconWidth  = iiBase.getIconWidth();
        int iconHeight = iiBase.getIconHeight();

        // decal dimensions are taken from the first decal
        ImageIcon iiDecal = null;
        int logoWidth  = 0;
        int logoHeight = 0;
        if (decals.size() > 0)
        {
            // Every decal is positioned using the first decal's size, so decals of other sizes are
            // placed as if they had that size.
            iiDecal = new ImageIcon(decals.get(0).decalImage);
            logoWidth = iiDecal.getIconWidth();
            logoHeight = iiDecal.getIconHeight();
        }
        BufferedImage buf = new BufferedImage(iconWidth + iBorder, iconHeight + iBorder, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = buf.createGraphics();
        g2.setComposite(imageAlpha);
        g2.drawImage(baseImage, 0 + iBorder, 0 + iBorder, null);

        for (DecalData decalData : decals)  // overlay each provided image onto the base using the designated opacity
        {
            int xOffset = 0;
            int yOffset = 0;
            // Offsets are relative to the buffer origin, not to the base drawn at iBorder.
            // Example: 32x32 base, 16x16 decal gives LR (16,16), CENTER (8,8) and LL (0,23).
            switch (decalData.location)  // starting offsets for the paste-over position of the decal
            {
                case LL_CORNER: yOffset = iconHeight - (logoHeight / 2) - 1; break;
                case UR_CORNER: xOffset = iconWidth - logoWidth; break;
                case LR_CORNER: xOffset = iconWidth - logoWidth; yOffset = iconHeight - logoHeight; break;
                case CENTER:    xOffset = (iconWidth - logoWidth) / 2; yOffset = (iconHeight - logoHeight) / 2; break;
                default:; // UL_CORNER
            }
            // A null decal opacity means fully opaque. Each decal sets its own composite, so it
            // does not inherit the base image's alpha.
            g2.setComposite((null == decalData.decalOpacity) ? A_FULL : s_opacities[decalData.decalOpacity.ordinal()]);
            g2.drawImage(decalData.decalImage, xOffset, yOffset, null);
        }
        g2.dispose();

        return new TSEImage(new ImageIcon(buf).getImage());
    }
}
