package com.rendato.spectrum.app.swing.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.util.resource.ResourceManager;

import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/** An uncached sized image with a tool tip is not kept once the caller lets it go. */
class ImageMapTest {

    private static final String INFO = "com/rendato/spectrum/app/images/Info.png";

    @Test
    void uncachedImageWithToolTipIsReleased() throws Exception {
        // The first icon loaded in a JVM stays reachable from Swing's image loading.
        new ImageIcon(ImageMapTest.class.getClassLoader().getResource(INFO));
        ResourceManager.addResourceString(INFO + "_tooltip", "Information");
        ImageIcon icon = ImageMap.getImage(INFO, 8, 8, false, ImageMap.SCALE_STRETCH);
        assertEquals("Information", ImageMap.getToolTipText(icon));

        WeakReference<ImageIcon> released = new WeakReference<ImageIcon>(icon);
        icon = null;
        for (int i = 0; i < 50 && released.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(released.get());
    }
}
