package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.render.AttributeNode;
import com.rendato.spectrum.app.util.render.AttributeRenderer;
import com.rendato.spectrum.app.util.render.DynamicRenderer;
import com.rendato.spectrum.app.util.render.EventRenderer;
import com.rendato.spectrum.app.util.render.ExpressionRenderer;
import com.rendato.spectrum.app.util.render.LocalizeRenderer;
import com.rendato.spectrum.app.util.render.MessageRenderer;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The ParamConfig XML element is used in the &lt;renderer&gt; tag,
 * among other uses, to define a list of attributes and
 * their generated output in a renderer.
 * <P>
 * <br>Configuration looks like:
 * <br>
 * &lt;renderer id="AttribInfo"&gt;<br>
 * &nbsp;&lt;attribute&gt;AGENT_NAME&lt;/attribute&gt;<br>
 * &nbsp;&lt;attribute&gt;HIS_ATTRIBUTE&lt;/attribute&gt;<br>
 * &nbsp;&lt;attribute&gt;MY_ATTRIBUTE&lt;/attribute&gt;<br>
 * &nbsp;&lt;renderer&gt;com.rendato.spectrum.app.util.render.AttributeAreaRenderer&lt;/renderer&gt;<br>
 * &lt;/renderer&gt;<br>
 * <p>
 * Class hierarchy:
 * <br>
 *   AbstractBaseConfig
 * <br>
 *     -&gt; ParamConfig
 * <br>
 */
public class ParamConfig
	extends AbstractBaseConfig
	implements AttributeListConfig, ReferenceConfig
{
	/** instruction index of this ParamConfig */
	protected int index = -1;

	/** references to other objects */
	protected SelectConfig selectConfig = null;
	protected Renderer renderer = null;

	/** attributes referenced by the renderer */
	protected Set attributeSet = null;

	public ParamConfig()
	{
	}

	/**
	 * Copy constructor:  returns a new instance whose member variables
	 * are shared references to this object's variables.
	 */
	protected ParamConfig(ParamConfig from)
	{
		// Members are shared, not copied, so the clone and the original use the same renderer,
		// SelectConfig and attribute set. attributeList is not copied, so the clone rebuilds it on
		// first use.
		super(from);

		index = from.index;
		selectConfig = from.selectConfig;
		renderer = from.renderer;
		attributeSet = from.attributeSet;
	}

	/** returns the numerical index.
	 */
	public int getIndex()
	{
		return index;
	}

	/** returns instance of SelectConfig, if any
	 */
	public SelectConfig getSelect()
	{
		return selectConfig;
	}

	/** returns instance of Renderer, if any
	 */
	public Renderer getRenderer()
	{
		return renderer;
	}

	/** generated or added as necessary
	 */
	public Set getAttributeSet()
	{
		return attributeSet;
	}

	//--------------------------------------------------------------

	// implementation of AttributeListConfig interface

	/** set if derived from getAttributeSet
	 */
	protected List attributeList = null;

	/**
	 * Implementation of AttributeListConfig
	 */
	public List getAttributeList()
	{
		// The list is built once and then cached. A later replacement of attributeSet does not
		// change a list that has already been returned. With no set, the shared immutable empty
		// list is used.
		if (attributeList == null)
		{
			// Note: terminologically bad, but named to match the
			// interface being implemented...
			Set attribute_set = getAttributeSet();
			if (attribute_set != null)
				attributeList = new ArrayList(attribute_set);
			else attributeList = Collections.EMPTY_LIST;
		}
		return attributeList;
	}

	//--------------------------------------------------------------

	/**
	 * Returns copy of this ParamConfig instance.
	 */
	public Object clone()
	{
		return new ParamConfig(this);
	}

	/**
	 * Convenience method that returns Map of name/value pairs
	 * from specified &lt;param&gt; elements.
	 */
	public static Map<String,String> getParameterMap(Element element)
	{
		try
		{
			return parseParameters(element, null);
		}
		catch (ConfigException e)
		{
			// This branch is not reached in practice, because map mode never throws. The method
			// returns null when the element has no usable param children.
			return null;
		}
	}

	/**
	 * Convenience method that implements parsing of
	 * &lt;param&gt; elements.
	 *
	 * @param element container of &lt;param&gt; elements to parse.
	 * @param r Object whose parameters are to be set from the values.
	 *
	 * @throws ConfigException if a parameter cannot be set
	 */

	public static void setParameters(Element element, Object r)
		throws ConfigException
	{
		parseParameters(element, r);
	}

	/**
	 * Convenience method that sets parameters on an object from an already
	 * parsed map.  
	 *
	 * @param r Object whose parameters are to be loaded
	 * @param paramMap pre-parsed parameters
	 *
	 */

	public static void setParameters(Object r, Map paramMap)
	{
		// A null or empty map does nothing. Otherwise each key is matched to a bean property name.
		if (paramMap != null && paramMap.size() > 0)
		{
			Method method;
			try
			{
				BeanInfo info;
				info = Introspector.getBeanInfo(r.getClass() );
				PropertyDescriptor[] desc = info.getPropertyDescriptors();

				Iterator<Map.Entry<String,String>> iter = paramMap.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<String,String> e = iter.next();
					String name = e.getKey();
					String value = e.getValue();

					Object[] objArr = new Object[1];
					for ( int i = 0; i < desc.length; i++ )
					{
						if ( name.equals(desc[i].getName()) )
						{
							method = desc[i].getWriteMethod();
							if(method == null)
							{
								System.err.println("Warning: No write method for \"" + name + "\" in class " + r.getClass());
								break;
							}
							objArr[0] = value;
							// The setter receives the String value as is, so it must take a String
							// parameter. Otherwise invoke fails.
							method.invoke(r, objArr);
							break;
						}
					}
				}
			}
			catch (Throwable ex)
			{
				// Every failure is only printed. Entries after the one that failed are not
				// applied.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Helper method for parsing and setting parameters, either into
	 * a map or into a Configurable object.
	 */
	private static Map<String,String> parseParameters(Element element, Object r)
		throws ConfigException
	{
		Map paramMap = null;
		PropertyDescriptor[] desc = null;
		Iterator<Element> children = element.getChildren("param", element.getNamespace()).iterator();
		while (children.hasNext())
		{
			Element child = children.next();
			String name = child.getAttributeValue("name");
			String value = child.getTextNormalize();
			// A param needs a non-empty name. Empty text is accepted as an empty string value.
			if (name != null && name.length() > 0 && value != null)
			{
				if (r == null)
				{
					if (paramMap == null)
					{
						paramMap = new LinkedHashMap();
					}
					// Document order is kept. A repeated name overwrites the earlier value but
					// keeps its first position.
					paramMap.put(name, value);
				}
				else try
				{
					// If we haven't already, extract bean properties:
					if (desc == null)
					{
						// Introspection runs at most once per call, and only when a usable param
						// exists.
						BeanInfo info = Introspector.getBeanInfo(r.getClass());
						desc = info.getPropertyDescriptors();
					}
					if (desc != null)
					{
						for ( int i = 0; i < desc.length; i++ )
						{
							if ( name.equals(desc[i].getName()) )
							{
								Method method = desc[i].getWriteMethod();
								if(method == null)
								{
									System.err.println("Warning: No write method for \"" + name + "\" in renderer " + r.getClass());
									break;
								}
								method.invoke(r, value);
								break;
							}
						}
					}
	            }
				catch(Throwable e)
				{
					// Any errors parsing or assigning a parameter
					// should probably be escalated as a config error.

					throw new ConfigException("<renderer> exception: " + e);
				}
			}
		}
		// Returns null when setting onto an object, and also in map mode when nothing was
		// collected.
		return paramMap;
	}

	/**
	 * Implements ReferenceConfig interface updateFromXML method.
	 */
	public void updateFromXML(
			Element element,
			ParseContext parse_context,
			RefConfigFactory refConfigFactory,
			String imposedSubAppName
		)
			throws ConfigException
	{
		String elem_name = element.getAttributeValue("id");
		if (elem_name != null)
			name = elem_name;

		// A non-numeric index throws NumberFormatException, not ConfigException.
		String index_str = element.getAttributeValue("index");
		if (index_str != null)
			index = Integer.parseInt(index_str);

		// Add to renderer list:
		Iterator<Element> children = element.getChildren().iterator();
		EvaluationContext eval_ctxt = parse_context.getEvaluationContext();
		// interpret the sub-elements of the <renderer> tag

		while(children.hasNext())
		{

			Element child = children.next();

			String child_name = child.getName();

			if ("attribute".equals(child_name))
			{
				String s = child.getTextNormalize();

				Renderer r = null;
				try
				{
					r = new AttributeRenderer(Attribute.parseAttrID(s, parse_context));
				} catch (Exception e)
				{
					e.printStackTrace();
					throw new ConfigException("<attribute> exception: " + e);
				}
				// Children are composed in document order onto any renderer left from an earlier
				// call.
				renderer = RendererHelper.composeRenderers(renderer, r);
			}
			else if ("event".equals(child_name))
			{
				String s = child.getTextNormalize();

				String attrid = child.getAttributeValue("vardata-id");

				Renderer r = null;
				try
				{
					r = new EventRenderer(Attribute.parseAttrID(s, parse_context), Attribute.parseAttrID(attrid));
				} catch (Exception e)
				{
					e.printStackTrace();
					throw new ConfigException("<event> exception: " + e);
				}
				renderer = RendererHelper.composeRenderers(renderer, r);
			}
			else if ("expression".equals(child_name))
			{
				String s = child.getTextNormalize();

				Expression e = new Expression(s, parse_context);
				ExpressionNode n = e.getExpression();
				
				Renderer r = null;
				// An expression that is a bare attribute is rendered as that attribute, not as an
				// expression.
				if (n instanceof AttributeNode)
				{
					r = new AttributeRenderer(((AttributeNode) n).getAttributeID());
				}
				else
				{					
					// Is renderer reversible?
					String revStr = child.getAttributeValue("reversible");
					// Any non-empty value other than "false" turns this on.
					// An absent, empty or "false" attribute leaves it off.
					boolean reversible = revStr != null && revStr.length() > 0 && !"false".equalsIgnoreCase(revStr.trim());
					
					r = new ExpressionRenderer(n, reversible);
				}
				renderer = RendererHelper.composeRenderers(renderer, r);
			}
			else if ("localize".equals(child_name))
			{
				String s = child.getTextNormalize();

				Renderer r =  new LocalizeRenderer(s);
				renderer = RendererHelper.composeRenderers(renderer, r);
			}
			else if ("message".equals(child_name))
			{
				String s = child.getTextNormalize();

				Message m = new Message(s);
				Renderer r =  new MessageRenderer(m.toString());
				renderer = RendererHelper.composeRenderers(renderer, r);
			}
			else if ("select".equals(child_name))
			{
				// Get reference to SelectConfig(s) named by this select element:
				selectConfig = (SelectConfig) refConfigFactory.getConfigObject(
					child, parse_context, SelectConfig.class, imposedSubAppName);

				try
				{
					// Construct a renderer based on the config
					renderer = RendererHelper.newSelectRenderer(renderer, selectConfig, eval_ctxt);

				} catch (Exception x)
				{
					x.printStackTrace();
					System.out.println();
					throw new ConfigException("<select> exception: " + x);
				}
			}
			else if ("renderer".equals(child_name))
			{
				// Although unlikely, it's conceivable for the user
				// to use two renderers on the same attribute to build
				// more complicated things, like string with an image
				// on either side.

				String s = null;
				try
				{
					s = child.getTextNormalize();

					// The class needs a public no-argument constructor and must implement
					// Renderer. Its param children are applied before it is composed.
					Class renderer_class = Class.forName(s);
					Renderer r = (Renderer) renderer_class.newInstance();
					ParamConfig.setParameters(child, r);
					renderer = RendererHelper.composeRenderers(renderer, r);
				}
				catch (Exception x)
				{
					x.printStackTrace();
					System.out.println();
					throw new ConfigException("<renderer> exception: " + x);
				}
			}

			else if ("dynamic-renderer".equals(child_name))
			{
				try
				{
					Renderer r =
						new DynamicRenderer(refConfigFactory, child, parse_context);
					renderer = RendererHelper.composeRenderers(renderer, r);
				}
				catch (Exception x)
				{
					x.printStackTrace();
					System.out.println();
					throw new ConfigException("<dynamic-renderer> exception: " + x);
				}
			}
			else if (debugOn())
			{
				// Unknown tags are ignored and are logged only when debugging is on.
				log("ParamConfig.fromXML: Unknown tag: \"" + child_name + "\"");
			}
		}
		// Load all the referenced attributes into a set
		if (renderer != null)
		{
			try
			{
				List attribute_list = renderer.getRefAttrList();

				// Set the attributeSet, unless it already holds them all:
				// Note: if we loaded a pre-built renderer,
				//       we can have paths with no attributeSet!

				if (attribute_list != null
					&&
					(attributeSet == null || !attributeSet.containsAll(attribute_list)))
				{
					attributeSet = new HashSet(attribute_list);
				}
			}
			catch (RenderException x)
			{
				// The set is cleared before throwing, so a stale set never survives a failed
				// update.
				attributeSet = null;

				x.printStackTrace();
				System.out.println();
				throw new ConfigException("<renderer> exception: " + x);
			}
		}
	}

	/** Debugging
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("<ParamConfig");
		if (name != null)
		{
			sb.append(" id=" + name + " ");
		}
		sb.append(">");

		if (selectConfig != null)
		{
			sb.append(ls + selectConfig);
		}

		if (renderer != null)
		{
			sb.append(ls + "renderer = " + renderer.getClass().getName());
		}
		sb.append(ls + "</ParamConfig>");
		return sb.toString();
	}

	//--------------------------------------------------------------

	/**
	 *  Sets the renderer directly, for classes that assemble
	 *  their renderers themselves.
	 */
	public void setRenderer(Renderer p_renderer)
	{
		renderer = p_renderer;
	}

	/*
	 *  Replaces the attribute set with the given attributes unless
	 *  the set already contains them all.
	 */
	public void addToAttributeSet(List<Integer> attribute_list)
	{
		if (attribute_list != null && (attributeSet == null || !attributeSet.containsAll(attribute_list)))
		{
			attributeSet = new HashSet(attribute_list);
		}
	}
}
