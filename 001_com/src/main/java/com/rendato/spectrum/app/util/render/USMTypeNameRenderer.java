package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.log.ErrorLog;

/**
 * Take the incoming value representing a type ID, and map it to the i18n key of the type as defined in the
 * USM type repository.
 * 
 */
public class USMTypeNameRenderer extends DefaultRenderer {

    /**
     * Helper to format error message.
     */
    private static String formatErrStamp(final String strStamp, final String strQName) {
        return "USMTypeNameRenderer: " + strStamp + ". propQName=" + strQName;
    }

    /** The Property info to use in resolving valid type-ids. */
    PropertyInfo m_propInfo = null;
    
    /** The type repository to resolve type-ids. */
    TypeRepository m_typeRepo = null;

    /** provide access to the property info name (ie: Domain_ID). */
    public String getUsmPropertyName() {
        // Empty string until a property has been resolved successfully.
        return (null == m_propInfo) ? "" : m_propInfo.getName();
    }

    /**
     * Specify the USM PropertyQName being rendered.
     * <p>
     * Only USM properties that contain type values are valid.  In this case we 
     * expect the actual property value to refer to a type in the repository
     * based on a property whose value is the typeId.
     */
    public void setUsmPropertyQName(final String propQName) {
        try {
            //
            // TypeRepository
            m_typeRepo = TypeRepository.Context.getDefaultRepository();

            // Verify USM:
            if (false == propQName.startsWith("USM:")) {
                ErrorLog.log(formatErrStamp("No USM prefix", propQName));
                // Each early return keeps the previous m_propInfo, because it is only assigned on
                // success.
                return;
            }

            // Find the type name
            final int iPosPeriod = propQName.indexOf(".");
            if (-1 == iPosPeriod) {
                ErrorLog.log(formatErrStamp("Missing Type name", propQName));
                return;
            }
            // Type name is the text between the prefix and the first period. For example,
            // "USM:Foo.Bar" gives "Foo".
            final String strDefType = propQName.substring("USM:".length(), iPosPeriod);

            //
            // Get repository
            final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
            
            // Find the Type
            final USMType usmType = typeRepo.getType(strDefType);
            if (null == usmType) {
                ErrorLog.log(formatErrStamp("No such Type", propQName));
                return;
            }

            // Property Info
            final PropertyInfo propInfo = usmType.findPropertyInfo(propQName.substring("USM:".length()), true);
            if (null == propInfo) {
                ErrorLog.log(formatErrStamp("No such Property", propQName));
                return;
            }

            // ok let's just save the property info
            m_propInfo = propInfo;
        } catch (final Throwable e) {
            // Any failure, including Errors, is logged and not rethrown. The renderer stays usable
            // with whatever state it had.
            ErrorLog.logException(formatErrStamp("Setup error", propQName), e, true);
        }
    }

    /**
     * Render the object value.
     */
    public Object render(final Object value, final RenderContext context) throws RenderException {
        // No value: shortcut the processing
        if (null == value) {
            return null;
        } else if (value.toString().trim().length() < 1) {
            return "";
        }

        String strKey = null;

        try {
            // The value's string form must parse as an integer type id. Non-numeric text, or a
            // repository that was never set, throws and ends in the unknown key.
            final USMType usmType = m_typeRepo.getType(Integer.parseInt(value.toString()));
            if (null != usmType) {
                strKey = usmType.getI18nKeySSAType();
            }

        } catch (final Exception e) {
            // falls back to the unknown key below
        }
        
        if (null == strKey) {
            strKey = "com.ca.sam.common.unknown";
        }

        return strKey;
    }
}
