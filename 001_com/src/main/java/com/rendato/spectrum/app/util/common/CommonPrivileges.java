package com.rendato.spectrum.app.util.common;

/**
 * The privileges that are common across the application.
 *
 */
public abstract class CommonPrivileges {

  public static final String
    COMMON_PRIV_SCOPE = "common",

    EXPORT_DATA_PRIV = "export-data";

  private static final String
    MODEL_VIEW_PRIV   = "model-view";

  public static final String
    CHANGE_PASSWORD_PRIV   = "change-password";

  public static final String
    AUTO_PLACE_PRIV   = "auto-place";

  /** constructs the privilege string from the given attribute ID */
  public static String getViewPriv(int attrID) {
    StringBuffer model_view_string
      = // add length of priv name plus separator and 32 bit Hex number string
        new StringBuffer(MODEL_VIEW_PRIV.length() + 9);

    model_view_string.append(MODEL_VIEW_PRIV);
    model_view_string.append('-');

    //
    // And in the attribute ID to make sure we don't sign extend our ID.
    // This is needed for IDs > 0x7fff_ffff.
    //
    model_view_string.append(
        java.lang.Long.toHexString(((long) attrID) & 0x00000000_FFFFFFFFL));

    return model_view_string.toString();
  }
}
