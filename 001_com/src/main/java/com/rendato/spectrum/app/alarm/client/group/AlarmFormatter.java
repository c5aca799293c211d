package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.CommentedTextRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.plaf.basic.BasicHTML;

/**
 * This class is responsible for rendering a text representation of an alarm
 */
public class AlarmFormatter
{
	/** The column name associated with the URL column */
	public static final String ALARM_URL_NAME = "com.rendato.spectrum.app.alarm.client.group.AlarmFormatter.url";

	/** The column which has ALARM_ID column content */
	public static final String ALARM_ID_NAME = "com.rendato.spectrum.app.alarm.client.render.AlarmIDColumn";

	private static CommentedTextRenderer commentRenderer = new CommentedTextRenderer();

	/**
	 * The reluctant .*? matches each anchor separately instead of one match running from the first
	 * <a> to the last </a>. Without DOTALL, an anchor whose text spans a line break is not matched
	 * and stays as it is.
	 */
	private static final String ANCHOR_REGEX = "<[aA][^>]*>.*?\\s*</[aA]\\s*>";

	private static Pattern ANCHOR_PATTERN = null;

	// Default view and table config elements
	private static final String[] TABLE_CONFIGS =
	    {
	        "alarm-table-config"
	    };

	private static final String[] VIEW_CONFIGS = {"view-alarmdetails-config"};

	// Strips the HTML wrapper and replaces each anchor with its plain URL
	private static String convertAnchors(String text)
	{
		// Make sure we have html
		if (BasicHTML.isHTMLString(text) == false) {
			return text;
		}

		// Begin do strip out the HTML and body
		text = text.substring(6);

		// Only the last closing tag is cut, and anything after it is dropped with it. If there is
		// none, the text is kept whole.
		int index = text.lastIndexOf("</html>");
		if (index >= 0) {
			text = text.substring(0, index);
		}
		// End do strip out the HTML and body

		// Create REGEX pattern
		if (ANCHOR_PATTERN == null) {
			ANCHOR_PATTERN = Pattern.compile(ANCHOR_REGEX);
		}

		// Create REGEX matcher
		Matcher matcher = ANCHOR_PATTERN.matcher(text);

		// Create string buffer for replacements
		StringBuffer sb = null;

		// Match all anchors and leave only the link itself
		while (matcher.find()) {
			// Create string buffer if it hasn't been created
			if (sb == null) {
				// Created only once an anchor is found. Text with no anchors is returned without
				// being copied.
				sb = new StringBuffer();
			}

			// Get the anchor
			String anchor = text.substring(matcher.start(), matcher.end());

			// Split to get link data
			String[] hrefParts = anchor.split("href=");

			if (hrefParts.length == 2 && hrefParts[1].length() > 2) {
				// Get index of end of string
				index = hrefParts[1].indexOf(hrefParts[1].charAt(0), 1);

				if (index >= 0) {
					// Get actual link
					String url = hrefParts[1].substring(1, index);

					// Check link for validity
					try {
						// Built only to check the link. On failure appendReplacement is skipped,
						// so the anchor's original text is copied later by the next append call or
						// by appendTail.
						new URL(url);

						// Replace anchor with link
						matcher.appendReplacement(sb, Matcher.quoteReplacement(url));
					} catch (Throwable e) {
						// Do nothing. If the text is not a valid URL, the anchor is left unchanged.
					}
				}
			}
		}

		// Replace original string with buffer if anchors found in it
		if (sb != null) {
			// This copies the text after the last replaced anchor. When anchors matched but none
			// had a valid link, the result equals the stripped input.
			matcher.appendTail(sb);
			text = sb.toString();
		}

		return text;
	}

	/**
	 * Render individual row contents
	 *
	 * @param renderContext The rendering context
	 * @param c             The column configuration
	 * @param filler        A filler for multi-line text
	 * @return The rendered field as text
	 */
	public static String renderField(RenderContext renderContext, ColumnConfig c, char[] filler)
	{
		Object value = null;
		ParamConfig contentConfig = c.getContent();
		Renderer renderer = (contentConfig != null) ? contentConfig.getRenderer() : null;

		if (renderer != null) {
			try {
				// The renderer gets a null value and takes its data from the render context.
				value = renderer.render(value, renderContext);
				// render comment param if any
				value = commentRenderer.render(value, renderContext);
				if (value instanceof String) {
					value = convertAnchors((String) value);
				}
			} catch (RenderException e) {
				// If the column renderer fails, the field stays null and shows as empty. If only
				// the comment step fails, the plain rendered value is kept.
				e.printStackTrace();
			}
		}
		value = (value != null) ? value : "";

		String strValue = value.toString();
		int index = strValue.indexOf('\n');
		// Each line after the first is indented by the name column width plus three spaces, the
		// width of " : ", so it lines up under the first value. StringTokenizer skips empty lines,
		// and the last line also gets a break and indent before renderRow adds its own '\n'.
		if (index >= 0) {
			// Leaves room for about ten line breaks with their indentation.
			StringBuffer buf = new StringBuffer(strValue.length() + (filler.length + 3) * 10);
			StringTokenizer st = new StringTokenizer(strValue, "\n");
			while (st.hasMoreTokens()) {
				buf.append(st.nextToken());
				buf.append('\n');
				buf.append(filler);
				buf.append(' ');
				buf.append(' ');
				buf.append(' ');
			}
			strValue = buf.toString();
		}

		return strValue;
	}

	private static void renderRow(String name, StringBuffer buf, RenderContext renderContext, String value,
	                              ColumnConfig c, char[] filler, boolean leftJustify)
	{
		String secString = (String) renderContext.getAttrValue(AttributeID.SECURITY_STRING);
		// Rows the user is not privileged for are left out entirely, name included.
		if (c != null && !c.isUserPrivilegedFor(secString)) {
			return;		// the user is not privileged to see this attribute
		}

		String actualName = ResourceManager.getString(name, null);
		// A lookup that returns the key object itself counts as undefined, so the tooltip text is
		// used instead.
		if (actualName == name) {
			actualName = ResourceManager.getString(name + "_tooltip", null);
		}
		int start = buf.length();
		buf.append(filler);
		int end = buf.length();
		// The name overwrites the start or the end of the filler. Right-justified, with a filler
		// of 12 and "Severity", this gives 4 spaces and then the name. The name must be no longer
		// than the filler, which holds because the width comes from the same column list.
		if (leftJustify) {
			end = start + actualName.length();
		}
		else {
			start = end - actualName.length();
		}
		buf.replace(start, end, actualName);
		buf.append(' ');
		buf.append(':');
		buf.append(' ');
		if (value == null && c != null) {
			value = renderField(renderContext, c, filler);
		}
		value = (value != null) ? value : "";
		buf.append(value);
		buf.append('\n');
	}

	/**
	 * Format an alarm as text.
	 *
	 * @param renderContext      The render context element containing the alarm
	 * @param columnNameList     The list of column names to render
	 * @param selectedIDs        The alarms to format
	 * @param messagePrologueTag The resource key of the heading, or null for the default one
	 * @param alarmExtraData     A string to be displayed as the value of columns whose name contains "alarm.client.render.AssignmentColumn"
	 * @return The alarm(s) in text format
	 */
	public static String format(AlarmButtonRenderContext renderContext, List columnNameList, List selectedIDs,
	                            String messagePrologueTag, String alarmExtraData) throws Throwable
	{
		boolean leftJustify = false;	// shift bodies to correct alignment instead

		// Hidden columns are included so that any requested name can be found. The default list
		// below leaves them out.
		Map columnMap = getColumnConfigMap(renderContext, true);
		if (columnNameList == null || columnNameList.size() == 0) {
			Map cm = getColumnConfigMap(renderContext, false);
			columnNameList = new ArrayList(cm.keySet());
		}

		// We need a complete list of column names for alignment purposes...
		int maxNameLength = 0;
		// The width covers every listed name, even rows later skipped for privilege.
		for (int j = 0; j < columnNameList.size(); j++) {
			String name = (String) columnNameList.get(j);
			String actualName = ResourceManager.getString(name, null);
			// If title is undefined, try tooltip (title_tooltip)
			if (actualName == name) {
				actualName = ResourceManager.getString(name + "_tooltip", null);
			}
			if (actualName.length() > maxNameLength) {
				maxNameLength = actualName.length();
			}
		}

		char[] filler = new char[maxNameLength];
		Arrays.fill(filler, ' ');

		StringBuffer buf = new StringBuffer(500); // Attempting at least 1 full alarm with attrs

		if (messagePrologueTag == null) {
			buf.append(ResourceManager.formatString(AlarmFormatter.class, "alarms",
				new Object[]
				{
					new Integer(selectedIDs.size())
				}, null));
		}
		else {
			buf.append(ResourceManager.formatString(messagePrologueTag,
				new Object[]
				{
					new Integer(selectedIDs.size())
				}, null));
		}

		buf.append('\n');

		MutableInt number = new MutableInt(0);
		for (int i = 0; i < selectedIDs.size(); i++) {
			renderContext.setContext(selectedIDs.get(i));
			// A numbered separator is written only when more than one alarm is formatted.
			if (selectedIDs.size() > 1) {
				number.setValue(i + 1);
				buf.append('\n');
				buf.append("------- ");
				buf.append(ResourceManager.formatString(AlarmFormatter.class, "number", new Object[]
				    {
				        number
				    }, null));
				buf.append(" ----------------------------------------\n");
			}
			else {
				buf.append('\n');
			}
			for (int j = 0; j < columnNameList.size(); j++) {
				String name = (String) columnNameList.get(j);
				ColumnConfig c = (ColumnConfig) columnMap.get(name);
				String value = null;

				// This is a substring match, so any name containing this text gets the extra data.
				if ((alarmExtraData != null) && (name.indexOf("alarm.client.render.AssignmentColumn") != -1)) {
					value = alarmExtraData;
				}
				else if (name.equals(ALARM_URL_NAME)) {
					value = HttpMethod.getURLBase().toString() + "oneclick.jnlp?alarm=" + renderContext.getAttrValue(AlarmAttrID.ALARM_ID);
				}
				else if (name.equals(ALARM_ID_NAME)) {
					Object id = renderContext.getAttrValue(AlarmAttrID.ALARM_ID);
					if (id != null) {
						value = id.toString();
					}
				}

				// The URL entry maps to a null config, so it relies on the value set above. Names
				// with neither a config nor a value are skipped.
				if ((c != null) || (value != null)) {
					renderRow(name, buf, renderContext, value, c, filler, leftJustify);
				}
			}
		}
		return (buf.toString());
	}

	private static void addColumnConfigs(Map configMap, List columnList, ApplicationContext context,
	                                     boolean includeHidden, boolean onlyPrivileged)
	{
		for (int i = 0; i < columnList.size(); i++) {
			ColumnConfig c = (ColumnConfig) columnList.get(i);
			// The first config for a name wins, and table configs are read before view configs.
			if ((includeHidden || (c.isHiddenByDefault() == false)) && (configMap.containsKey(c.getName()) == false)) {
				// access is not allowed if the user doesn't have the privileges
				if (onlyPrivileged == false || c.isUserPrivilegedFor()) {
					configMap.put(c.getName(), c);
				}
			}
		}
	}

	public static Map getColumnConfigMap(RenderContext renderContext, boolean includeHidden) throws Throwable
	{
		return getColumnConfigMap(renderContext, includeHidden, false);
	}

	public static Map getColumnConfigMap(RenderContext renderContext, boolean includeHidden, boolean onlyPrivileged)
	    throws Throwable
	{
		ParseContext pc = null;
		// The source context's parse context is used when there is one.
		if (renderContext.getSourceRenderContext() != null) {
			pc = renderContext.getSourceRenderContext().getEvaluationContext().getParseContext();
		}
		else {
			pc = renderContext.getEvaluationContext().getParseContext();
		}

		return getColumnConfigMap(pc, renderContext.getApplicationContext(), includeHidden, onlyPrivileged);
	}

	public static Map getColumnConfigMap(ParseContext pc, ApplicationContext appContext, boolean includeHidden)
	    throws Throwable
	{
		return getColumnConfigMap(pc, appContext, includeHidden, false);
	}

	public static Map getColumnConfigMap(
	    ParseContext pc,
	    ApplicationContext appContext,
	    boolean includeHidden,
	    boolean onlyPrivileged) throws Throwable
	{
		if (pc == null) {
			pc = new ClientManagedTableModelRenderContext().getEvaluationContext().getParseContext();
		}

		appContext = appContext.getSubAppContext("alarm-manager");

		TableConfigFactory tableConfigFactory =
		    (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
		    "sub-application", appContext);

		RefConfigFactory refConfigFactory =
		    (RefConfigFactory) ContextFactory.getContextObject("com.rendato.util.config.refConfigFactory",
		    "sub-application", appContext);

		Map configMap = new LinkedHashMap();
		// Putting it first in the ordered map makes the URL row lead the default column order.
		configMap.put(ALARM_URL_NAME, null);

		// A config that fails to load is logged and skipped, so the returned map may be partial.
		for (int i = 0; i < TABLE_CONFIGS.length; i++) {
			try {
				TableConfig tableConfig = tableConfigFactory.newInstance(TABLE_CONFIGS[i], pc, appContext);
				addColumnConfigs(configMap, tableConfig.getColumnList(), appContext, includeHidden, onlyPrivileged);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < VIEW_CONFIGS.length; i++) {
			try {
				ViewConfig viewConfig = (ViewConfig) refConfigFactory.getReferencedObject(VIEW_CONFIGS[i], pc,
				    ViewConfig.class, "alarm-manager");
				addColumnConfigs(configMap, viewConfig.getColumnList(), appContext, includeHidden, onlyPrivileged);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return configMap;
	}

}
