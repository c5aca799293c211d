package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.render.AttributeRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jdom.Element;

/**
 * Encapsulation of command to be launched. Holds the command in its command
 * "format".
 */
public class LaunchCommandConfig extends TemplateConfig {
	/**
	 * Optionally renders element names occuring in a command.
	 */
	private static class NameTemplateConfig extends TemplateConfig {

		MessageFormat nameFormat;
		
		/**
		 * Creates the name template config.
		 */
		NameTemplateConfig() {
		}
	
		/**
		 * Updates name template from given XML <element>.
		 * 
		 * @param elem
		 *            a JDOM <element> to copy config data from
		 * @param parseContext
		 *            utility for parsing an <ExpressionConfig/>
		 * @param refConfigFactory
		 *            a registry that assists in converting a DOM tree of
		 *            XMLConfig objects into similar data-only POJO's
		 * @param imposedSubAppName
		 *             parse imposed subapp name
		 * @throws ConfigException
		 *             if configuration failed
		 */
		public void updateFromXML(Element elem,
				ParseContext parseContext,
				RefConfigFactory refConfigFactory,				
				String imposedSubAppName)
				throws ConfigException {
			String pattern = elem.getTextNormalize();
			// An empty or missing pattern leaves nameFormat null, so getFormattedName returns null
			// and the param children are never read.
			if ((pattern == null) || (pattern.length() == 0)) return;
			// The element text is a resource key; the string it resolves to becomes the
			// MessageFormat pattern.
			nameFormat = new MessageFormat(ResourceManager.getString(pattern));			
			// Params are added in document order, so the first param element fills {0}, the second
			// {1}, and so on.
			Iterator i = elem.getChildren("param").iterator();
			while(i.hasNext()) {
				Element e = (Element)i.next();
				ParamConfig pc = (ParamConfig)refConfigFactory.getConfigObject(e,
						parseContext, ParamConfig.class, imposedSubAppName);
				addParamConfig(pc);
			}
		}
		
		/**
		 * Returns the formatted name of the element rendered within the given context.
		 * 
		 * @param context a render context for parameter substitution
		 */
		String getFormattedName(RenderContext context) {
			String formattedName = null;
			if (nameFormat != null) {
				List params = getParamList();
				Object[] formatObjs = getParamValues(params, context);
				formattedName = nameFormat.format(formatObjs);
			}
			return formattedName;
		}
	}
	
	private String formatString = "";
	private Object[] formatObjs;
	private MessageFormat format;
	private boolean allowPlatforms=false;
	private String formatTagName;
	private NameTemplateConfig nameTemplateConfig;
	
	/**
	 * Create the default command config object.
	 * @param formatTagName tag to use for multi platform,
	 *  e.g. "command" for Launcher config
	 *  and "url" for URL config
	 * @param allowPlatforms true enables use of "platform", false
	 *  disallows platforms.
	 */
	public LaunchCommandConfig(String formatTagName, boolean allowPlatforms) {
		this.formatTagName = formatTagName;
		this.allowPlatforms = allowPlatforms;
	}
	
	/**
	 * Returns the attribute set used by the launch command.
	 * @return the attribute set used by the launch command.
	 */
	public Set getAttributeSet() {
		// Merges the name template's attributes into the command's own set; either set may be
		// null, and null is returned only when both are.
		Set set = super.getAttributeSet();
		if (nameTemplateConfig != null) {
			Set set2 = nameTemplateConfig.getAttributeSet();
			if (set2 != null) {
				if (set != null) {
					set.addAll(set2);
				} else {
					set = set2;
				}
			}
		}
		return set;
	}
	
	/**
	 * Returns the command format.
	 * @return the command format.
	 */
	public String getFormat() {
		return formatString;
	}
	
	/**
	 * Returns the name for a launch command, formatted and displayed with given context.
	 * @return the name for a launch command, formatted and displayed with given context.
	 */
	public String getFormattedName(RenderContext context) {
		return nameTemplateConfig != null ? nameTemplateConfig.getFormattedName(context) : null;
	}
	
	/**
	 * Render parameters into command and return resulting 
	 * command as a single string.
	 */
	public String formatCommand(RenderContext context) {
		// With no params the raw format string is returned without passing through MessageFormat,
		// so quotes and braces stay exactly as written.
		String command = this.formatString;
		List params = this.getParamList();
		if (params != null) {
			formatObjs = getParamValues(params, context);
			// The same MessageFormat is re-pointed at single tokens by formatCommandArray, so the
			// full pattern must be re-applied before formatting.
			format.applyPattern(this.formatString);
			command = format.format(formatObjs);
		}
		return command;
	}
	
	/**
	 * Render parameters into command and return resulting 
	 * command as an array of strings.
	 */
	public String[] formatCommandArray(RenderContext context) {
		ArrayList cmd = new ArrayList();
		String cmdArg = null;
		List params = this.getParamList();
		// Tokenizing the unformatted pattern means spaces inside substituted values never split an
		// argument.
		CommandStringTokenizer cst = new CommandStringTokenizer(this.formatString);
		String tkn = cst.getFirst();
	
		if (params != null) {
			formatObjs = getParamValues(params, context);
		}
		
		while (tkn != null) {
			cmdArg = null;
			if (params != null) {
				// Each token is its own pattern, but all tokens share the full value array, so {n}
				// resolves the same way in any argument.
				format.applyPattern(tkn);
				cmdArg = format.format(formatObjs);
			}
			else {
				cmdArg = tkn;
			}
			// Values from several contexts are joined with commas, so such arguments are wrapped
			// in double quotes.
			if (cmdArg.indexOf(",") != -1) {
				cmdArg = "\"" + cmdArg + "\"";
			}
			// An empty argument is kept as the two-character string "" so it still occupies its
			// position.
			if (cmdArg.length() == 0) {
				cmdArg = "\"\"";
			}
			cmd.add(cmdArg);
			tkn = cst.getNext();
		}

		String[] cmdArray = (String[])cmd.toArray(new String[0]);
		
		return cmdArray;
	}
	
	/**
	 * Utility method to create code for MessageFormat.format() object array
	 * @return an object array for MessageFormat.format()
	 */
	private static Object[] getParamValues(
			List params, RenderContext context) {

		Object[] paramVals;

		if (params != null) { 
			// Array index i must line up with {i} in the pattern, so params are read in list
			// order.
			paramVals = new Object[params.size()];
			for (int i=0; i<params.size(); i++) {
				ParamConfig pc = (ParamConfig)params.get(i);
				Renderer renderer = pc.getRenderer();
	
				Object value = null;
				// With one context the renderer gets that context directly; with several, each
				// sub-context is rendered and joined, e.g. three selected items give "a,b,c".
				if (context.getContextCount() == 1) {
					if (renderer != null) {
						try {
							// A render failure is printed and leaves value null, which becomes an
							// empty string below.
							value = renderer.render(null, context);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				else {
					StringBuffer valueList = new StringBuffer();
					for (int j=0; j<context.getContextCount(); j++) {
						RenderContext c = context.getSubContext(j);
						if (j > 0) {
							valueList.append(",");
						}
						if (renderer != null) {
							try {
								// Attribute renderers contribute the raw attribute value from each
								// sub-context rather than a rendered string.
								if (renderer instanceof AttributeRenderer) {
									int attrid = ((AttributeRenderer)renderer).getAttributeID();
									valueList.append(c.getAttrValue(attrid));
								} 
								else {
									valueList.append(renderer.render(null, c));
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						// Rewritten on every pass so it ends up holding the complete joined list;
						// with zero sub-contexts it stays null.
						value = valueList.toString();
					}
				}
				// value can be null, but MessageFormat.format() doesn't like null values in the array
				// if value is null, replace it with an empty string
				paramVals[i] = value != null ? value : "";
			}
		} else {
			paramVals = new Object[0];
		}
		return paramVals;
	}
	
	public void updateFromXML(Element element,
			ParseContext parseContext,
			RefConfigFactory refConfigFactory,
			String imposedSubAppName) throws ConfigException {
	
	Iterator i = element.getChildren().iterator();

	// Selection rules: when platforms are allowed, a platform entry beats a standalone command
	// tag; among platforms the longest matching os-name prefix wins; a platform without os-name is
	// a fallback used only if nothing has been chosen yet.
	String setFromPlatform = null;
	boolean seenPlatTag = false;
	boolean setFromStandAlone = false;
	int lastMatchedLength = 0;
	while(i.hasNext()) {
		Element e = (Element)i.next();
	
		String name = e.getName();

		if ("platform".equals(name) && allowPlatforms) {
			String osName = e.getChildTextNormalize("os-name");
			String command = e.getChildTextNormalize(formatTagName);
			seenPlatTag = true;
			// A standalone tag read before the first platform element is discarded once a platform
			// element appears; a standalone tag after one is ignored.
			if (setFromStandAlone) {
				formatString = "";
				setFromStandAlone = false;
			}
			int currentMatchedLength = compareXMLToClientPlat(osName);
			// Strictly greater, so of two entries matching with the same length the earlier one is
			// kept.
			if(currentMatchedLength > lastMatchedLength) {
				lastMatchedLength = currentMatchedLength;
				setFromPlatform = command;
			} else if(osName == null && setFromPlatform == null) {
				setFromPlatform = command;
			}
		} else if(formatTagName.equals(name)) {
			if( !seenPlatTag) {
				formatString = e.getTextNormalize();
				setFromStandAlone = true;
			}
		}
		// search for a variable
		else if ("param".equals(name)) {
			ParamConfig pc = (ParamConfig)refConfigFactory.getConfigObject(e,
					parseContext, ParamConfig.class, imposedSubAppName);
			this.addParamConfig(pc);
		}
		// search for a name pattern
		else if ("name-pattern".equals(name)) {
			// A later name-pattern element replaces an earlier one.
			nameTemplateConfig = new NameTemplateConfig();
			nameTemplateConfig.updateFromXML(e, parseContext, refConfigFactory, imposedSubAppName);
		}
	}
	
	if(setFromPlatform != null) {
		formatString = setFromPlatform;
	}
	
	// Keeps formatString non-null, since the tokenizer and MessageFormat are built from it.
	if (formatString == null) {
		System.err.println( "Error: customizable menu tag <command> was found to be empty");
		formatString = "";
	}

	List params = this.getParamList();

	if (params != null) {
		// Sized to the param count; formatCommand and formatCommandArray overwrite it on each
		// call.
		formatObjs = new Object[params.size()];
	}
	else {
		formatObjs = new Object[0];
	}

	// Built once per load; when params exist, single quotes in the command are MessageFormat
	// quoting characters, so a literal apostrophe must be doubled.
	format = new MessageFormat(formatString);
	
	}
	
	/**
	 * compare the client platform to the platform specified in the XML file
	 * given xml "AIX", client platform "AIX-PPC" will match, but not "Linux"
	 * given xml "AIX-PPC", client platform "AIX" will not match.
	 * @param platFromXML platform specified in XML
	 * @return number of chars matching in platform, 0 = not a match.
	 */
	private int compareXMLToClientPlat(String platFromXML) {
		//	name fo client platform, e.g. "Windows NT", "AIX", "Solaris",
		//	"Linux"
		String clientPlat = System.getProperties().getProperty("os.name").toLowerCase(Locale.ENGLISH);
		
		// Zero means no match, including a null os-name.
		int retValue = 0;
		
		if(platFromXML != null) {
			
			String xmlPlat = platFromXML.toLowerCase(Locale.ENGLISH);
			//	check for 9x in xmlPlat
			if (xmlPlat.endsWith("9x")) {
				// A trailing "9x" is cut to "9", e.g. "Windows 9x" becomes "windows 9", a prefix
				// of "windows 95" and "windows 98".
				xmlPlat = xmlPlat.substring(0, xmlPlat.length() - 1);
			}
		
			// Case-insensitive prefix match; the length is the score, so "windows nt" (10) beats
			// "windows" (7) on a Windows NT client.
			if(clientPlat.startsWith(xmlPlat)) {
				retValue = xmlPlat.length();
			}
		}
		
		return retValue;
	}
	
	/**
	 * Tokenize a command string to get arguments to pass to an executable.
	 * Rules:
	 * <li>Command and args are separated with spaces.</li>
	 * <li>If arg includes spaces, use double quotes around the entire arg (but not the arg itself)</li>
	 * <li>Double quotes within an arg should be escaped with a single backslash.</li>
	 */
	class CommandStringTokenizer {
		
		
		private int currentIndex = 0;
		String command;
		
		CommandStringTokenizer(String command) {
			this.command = command.trim();
		}
		
		String getNext() {
			String arg = null;
			StringBuffer argBuffer = new StringBuffer();
			// A space ends an unquoted argument; after an opening quote only the closing quote
			// ends it.
			char token = ' ';
				
			if (command != null && command.length() > 0) { 
				// find the beginning of a token
				while (currentIndex < command.length() && command.charAt(currentIndex) == ' ') {
					currentIndex++;
				}
				
				// look for a quote
				if (currentIndex < command.length() && command.charAt(currentIndex) == '\"') {
					token = '\"';
					currentIndex++;
				}
				boolean foundToken = false;
				while (!foundToken && currentIndex < command.length()) {
					char currentChar = command.charAt(currentIndex);
					if (currentChar == token) {
						foundToken = true;
					} else if (currentChar == '\\') {
						currentIndex++;
						if (currentIndex < command.length()) {
							argBuffer.append(command.charAt(currentIndex));
						}
					} else {
						argBuffer.append(currentChar);
					}
					currentIndex++;
				}
			}
			String argString = argBuffer.toString();
			// Null marks the end of input for callers; an empty quoted argument is returned as an
			// empty string.
			if (argString.length() > 0 || token == '\"') {
				arg = argString;
			}
			return arg;
		}
		
		String getFirst() {
			// Resets the position so the same tokenizer can be read again from the start.
			currentIndex = 0;
			return getNext();
		}

	}

}
