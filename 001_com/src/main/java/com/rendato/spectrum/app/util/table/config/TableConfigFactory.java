package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.parse.ParseContext;

/**
 * Table configuration factory.
 */
public class TableConfigFactory extends AbstractConfigFactory implements ContextObject
{
	/**
	* Constructor.
	*/
	public TableConfigFactory(ApplicationContext context, String local_name)
	{
		super(context, local_name);
	}

	/**
	 * Marks the factory as started.
	 */
	public void start(ApplicationContext app_context) throws ContextException
	{
		// Starting and stopping only toggle the flag; newInstance does not check it.
		isStarted = true;
	}

	/**
	 * Indicates whether the context object has been started
	 * and remains ready for use
	 */
	public boolean isStarted()
	{
		return isStarted;
	}

	/**
	 * Marks the factory as stopped.
	 */
	public void stop()
	{
		isStarted = false;
	}

	/**
	 * Instantiate a table with the configured <code>table_name</code>
	 * in the provided <code>app_context</code>.
	 * @param table_name, the name used to find the table configuration.
	 * @param parse_context, a <code>ParseContext</code>.
	 * @param app_context, the subapplication context (used for determining the
	 * 					   subapplication, user role, etc.
	 *
	 * @return a <code>TableConfig</code>, or <code>null</code> if it could not be created.
	 */
	public TableConfig newInstance(String table_name,
											   ParseContext parse_context,
											   ApplicationContext app_context)
		throws IllegalArgumentException
	{
		// A null subAppName is passed through unchanged to getReferencedObject.
		return newInstance(table_name, parse_context, app_context, null);
	}

	/**
	 * Instantiate a table with the configured <code>table_name</code>
	 * in the provided <code>app_context</code> and <code>subAppName</code>.
	 * @param table_name, the name used to find the table configuration.
	 * @param parse_context, a <code>ParseContext</code>.
	 * @param app_context, the subapplication context (used for determining the
	 * 					   subapplication, user role, etc.
	 * @param subAppName, the name of the subapp to use for looking up and
	 * 					  referencing other config objects (NOT for looking
	 * 					  up the table config itself).
	 *
	 * @return a <code>TableConfig</code>, or <code>null</code> if it could not be created.
	 */
	public TableConfig newInstance(String table_name,
											   ParseContext parse_context,
											   ApplicationContext app_context,
											   String subAppName)
		throws IllegalArgumentException
	{
		// The user name comes from the request-scope parameter user.name. These null and empty
		// checks run before the try block, so their exceptions reach the caller.
		String remote_user = app_context.getParameter("user.name", "request");
		if (remote_user == null) throw new IllegalArgumentException("Null user name specified.");
		if (table_name == null) throw new IllegalArgumentException("Null table name specified.");
		if (remote_user.length() < 1) throw new IllegalArgumentException("Empty user name specified.");
		if (table_name.length() < 1) throw new IllegalArgumentException("Empty table name specified.");
	
		TableConfig table_config = null;
		try
		{
			// The reference factory is looked up in sub-application scope on every call.
			RefConfigFactory refConfigFactory = (RefConfigFactory) ContextFactory.constructContextObject("com.rendato.util.config.refConfigFactory",
																										 "sub-application",
																										 app_context);
			TableSpecification table_spec = (TableSpecification) refConfigFactory.getReferencedObject(
																				table_name, 
																				parse_context, 
																				TableSpecification.class, 
																				subAppName);
			// The not-found exception is caught by the handler below along with every other
			// failure. Once the arguments pass validation, callers get null instead of an
			// exception.
			if (table_spec != null)
				table_config = new TableConfig(table_spec, app_context);
			else
				throw new IllegalArgumentException("Table config file " + table_name + " not found");
		}
		catch (Exception x)
		{
			// Failures are only printed, and the method then returns null.
			x.printStackTrace();
		}

		return table_config;
	}

	/**
	* this <code>ContextObject</code> is started?
	*/
	private boolean isStarted = false;

	/**
	 * the attribute name for this object
	 */
	public static final String ATTRIBUTE_NAME = "com.rendato.util.table.config.tableConfigFactory";

	/**
	 * the attribute scope for this object.
	 */
	public static final String ATTRIBUTE_SCOPE = "sub-application";
}
