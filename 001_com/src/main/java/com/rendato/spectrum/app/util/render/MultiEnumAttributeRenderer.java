package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttrValDefs;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides renderer for multiple enumerated attributes joined by one connected string.
 * 
 * <p>This class provides support to aggregate text from several enumerated attributes like "Offline", "Granularity" and "Enterprise".
 * The text callout of individual attributes can be presented by programmers. All these substrings are joined together in result. If certain
 * attribute doesn't have any text specified for it's values then they won't be presented in result.
 * 
 */
public class MultiEnumAttributeRenderer extends DefaultRenderer {
	// array used to add supported attributes checking if some unsupported
	// attribute was added
	final static List<Integer> s_suppAttrList = new ArrayList<Integer>();

	// array of abbreviated texts for offline enumerated attribute
	final static String[] arrOfflText = new String[AdminStatusType.values().length];

	// array of abbreviated texts for granularity enumerated attribute
	final static String[] arrGranText = new String[AttrValDefs.MODEL_GRANULARITY.values().length];

	// array of abbreviated texts for enterprise enumerated attribute
	final static String[] arrEntrpText = new String[AttrValDefs.ENTERPRISE_CI.values().length];

	// map for association attribute id with corresponding array of abbreviated
	// texts
	final static Map<Integer, String[]> s_textMap = new HashMap<Integer, String[]>();

	// list containing ids of attributes used to gather information for
	// displaying result text
	List<Integer> m_attrList = new ArrayList<Integer>();

	/*
	 * Static block responsible for association attribute id with text array and adding supported attributes ids in collection for further check for
	 * unsupported attribute
	 */
	static {
		// Only these three IDs are accepted by setAttrID, and each has a text table in s_textMap
		// (76126 offline, 65661 granularity, 69679 enterprise).
		s_suppAttrList.add(Integer.valueOf(AttributeID.OFFLINE));
		s_suppAttrList.add(Integer.valueOf(AttributeID.MODEL_GRANULARITY));
		s_suppAttrList.add(Integer.valueOf(AttributeID.ENTERPRISE_CI));

		// Table index equals the enum ordinal, and resource keys end in that ordinal. The default
		// state is then set to null so it adds nothing to the output.
		for (int iState = 0; iState < arrOfflText.length; iState++) {
			String key = "com.ca.sam.common.Offline.abbreviation." + iState;
			final String offText = ResourceManager.getString(key);
			arrOfflText[iState] = offText;
		}
		arrOfflText[AdminStatusType.OPERATIONAL.ordinal()] = null;

		s_textMap.put(AttributeID.OFFLINE, arrOfflText);

		for (int iState = 0; iState < arrGranText.length; iState++) {
			String key = "com.ca.sam.common.Granularity.abbr." + iState;
			final String granText = ResourceManager.getString(key);
			arrGranText[iState] = granText;
		}
		arrGranText[AttrValDefs.MODEL_GRANULARITY.NORMAL.ordinal()] = null;
		s_textMap.put(AttributeID.MODEL_GRANULARITY, arrGranText);

		for (int iState = 0; iState < arrEntrpText.length; iState++) {
			String key = "com.ca.sam.common.Enterprise.abbr." + iState;
			final String enterText = ResourceManager.getString(key);
			arrEntrpText[iState] = enterText;
		}
		arrEntrpText[AttrValDefs.ENTERPRISE_CI.LOCAL.ordinal()] = null;
		s_textMap.put(AttributeID.ENTERPRISE_CI, arrEntrpText);
	}

	/*
	 * (non-javadoc) see corresponding method in Renderer
	 */
	@Override
	public Class<?> getRenderedClass(RenderContext context) {
		return String.class;
	}

	/*
	 * (non-javadoc) see corresponding method in Renderer
	 */
	@Override
	public List<Integer> getRefAttrList() throws RenderException {
		// This is the live list; its order is the order of setAttrID calls and the order of the
		// output text.
		return m_attrList;
	}

	/**
	 * A getter for the parameterized attribute ID.
	 * 
	 * @return always an empty string.
	 */
	public String getAttrID() {
		return "";
	}

	/**
	 * Adds the parsed attribute ID to the internal list if it is supported.
	 * 
	 * @param id
	 *            String representation of the attribute id.
	 */
	public void setAttrID(String id) {
		try {
			int iAttrID = Attribute.parseAttrID(id);
			if (s_suppAttrList.contains(iAttrID)) {
				// Duplicates are not filtered, so an ID added twice is rendered twice.
				m_attrList.add(iAttrID);
			} else {
				DebugLog.log("MultiEnumAttributeRenderer: Unsupported attr ID=" + Attribute.getAttrDescription(iAttrID));
			}
		} catch (Throwable th) {
			ErrorLog.logException("MultiEnumAttributeRenderer: failed to add attr ID=" + id, th, true);
		}
	}

	/*
	 * (non-javadoc) see corresponding method in Renderer
	 */
	@Override
	public Object render(Object source, RenderContext context) throws RenderException {
		String val = "";
		for (Integer attrID : m_attrList) {
			Object attrVal = context.getAttrValue(attrID.intValue());
			if (null == attrVal) {
				continue;
			}
			String strVal = null;
			boolean bDisplay = true;
			try {
				String[] strVals = s_textMap.get(attrID);
				if (null != strVals) {
					int index = -1;
					// Integer values index the table directly, and Boolean maps false to 0 and
					// true to 1. Other types get index -1 and are hidden like a null table entry.
					if (attrVal instanceof Integer) {
						index = (Integer) attrVal;
					} else if (attrVal instanceof Boolean) {
						index = ((Boolean) attrVal) ? 1 : 0;
					}
					if (index >= 0) {
						// An index past the table end throws here and is ignored. bDisplay stays
						// true, so the raw value is shown.
						strVal = strVals[index];
					}
					if (null == strVal) {
						bDisplay = false;
					}
				}
			} catch (Exception e) {
				// ignore
			}
			if (bDisplay) {
				// Texts are joined with no separator, and null attribute values are skipped
				// entirely.
				val += null == strVal ? String.valueOf(attrVal) : strVal;
			}
		}
		return val;
	}
}
