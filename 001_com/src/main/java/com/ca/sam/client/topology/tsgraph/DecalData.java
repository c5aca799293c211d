package com.ca.sam.client.topology.tsgraph;

import java.awt.Image;

/** structure for holding TS "Decorations"/"Decals" (for <i>lack</i> of a better term/word) */
class DecalData {
   Image					decalImage;
   TintedImage.Location		location;
   TintedImage.Opacity		decalOpacity;

   /**
    * The fields hold exactly the references passed in; nothing is copied or checked for null.
    */
   public DecalData(Image decalImage,TintedImage.Location location,TintedImage.Opacity decalOpacity)	{
	   this.decalImage = decalImage;
      this.location		= location;
      this.decalOpacity= decalOpacity;
   }
}
