package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

/**
 * Renders a USM property which is an enumerated type, using localized
 * resource strings for its values.
 */
public class EnumeratedUSMPropertyRenderer extends DefaultRenderer {

    private static String formatErrStamp(String strStamp, String strQName) {
        return "EnumeratedUSMPropertyRenderer: " + strStamp + ". propQName=" + strQName;
    }

    /* cached object describing enumerated property */
    PropertyInfo m_propInfo = null;
    /* Resource string prefix (using cached USM Type info) */
    String m_rsrcPrefix = "";

    public String getUsmPropertyName() {
        return ((null == m_propInfo)? "" : m_propInfo.getName());
    }

    /**
     * Sets the QName of the enumerated attribute.
     * @param propQName the QName of the enumerated attribute to set
     */
    public void setUsmPropertyQName(String propQName) {
        try {
            // Expected form is USM:<Type>.<property>. For example, "USM:Foo.bar" gives type "Foo"
            // and property lookup "Foo.bar". A null name throws and is logged as a setup error
            // below.
            if (false == propQName.startsWith("USM:")) {
                ErrorLog.log(formatErrStamp("No USM prefix", propQName));
                // Each rejected name logs and returns, leaving any earlier property and prefix in
                // place.
                return;
            }
            int iPosPeriod = propQName.indexOf(".");
            if (-1 == iPosPeriod) {
                ErrorLog.log(formatErrStamp("Missing Type name", propQName));
                return;
            }
            String strDefType  = propQName.substring("USM:".length(), iPosPeriod );
            final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
            USMType usmType = typeRepo.getType(strDefType);
            if (null == usmType) {
                ErrorLog.log(formatErrStamp("No such Type", propQName));
                return;
            }
            // The property is looked up with only "USM:" stripped, so the type name stays in the
            // lookup key.
            PropertyInfo propInfo = usmType.findPropertyInfo(propQName.substring("USM:".length()), true);
            if (null == propInfo) {
                ErrorLog.log(formatErrStamp("No such Property", propQName));
                return;
            }
            if (false == propInfo.isEnum()) {
                ErrorLog.log(formatErrStamp("Not an enum Property", propQName));
                return;
            }
            m_propInfo = propInfo;
            EnumType enumType = typeRepo.getEnumType(m_propInfo.getEnumTypeId());
            // This prefix plus the raw value forms the resource key in render. While it is unset,
            // the key is the raw value alone.
            m_rsrcPrefix = enumType.getI18nKeySSA();
        } catch (Throwable e) {
            ErrorLog.logException(formatErrStamp("Setup error", propQName), e, true);
        }
    }

    /**
     * Returns the display string associated with an enumerated property value.
     *
     * @param source the value to render. May be null.
     * @param context the current render context.
     * @return the string associated with the enumerated value.
     */
    public Object render(Object source, RenderContext context)
            throws RenderException {
        if (null == source)
            return null;
        // Null stays null, and blank values render as empty rather than through the bad-value
        // format.
        if (source.toString().trim().length() < 1)
            return "";
        // Obtain the tag name for the mapped display name.
        String strEnumTag = m_rsrcPrefix + source.toString();
        // Fetch the UI display string corresponding to the tag.
        String strEnumTxt = ResourceManager.getString(strEnumTag);
        // If there's no defined display string, format the value as a bad enum value.
        if (false == strEnumTag.equals(strEnumTxt))
            return strEnumTxt;
        else
            return ResourceManager.formatString("com.ca.sam.common.BadEnumDisplayFormat",
                                                new Object[] {source.toString()});
    }

}
