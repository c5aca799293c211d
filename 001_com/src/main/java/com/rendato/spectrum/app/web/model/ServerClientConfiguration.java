package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.config.ExpressionUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.expression.ExpressionNode;

import java.util.Set;

/**
 * <p>Server-side configuration of front end data models.  It is built
 * from the <code>ClientConfiguration</code> object that the client
 * sends, and holds the attribute filter parsed from its XML filter.</p>
 */
public class ServerClientConfiguration  {
	public static final String EMPTY_COMMUNITY_STRING = "";
	
	protected Set filterAttrIDSet;
	protected ExpressionNode filter;
	
	/**
	 * Constructor.  Sets up the attribute filter from the XML filter of
	 * the <code>ClientConfiguration</code> object, if one is given.
	 * @param clientConfig The <code>ClientConfiguration</code> object to be 
	 *        used to initialize this <code>ServerClientConfiguration</code> 
	 *        object.  
	 * @param clientAC The <code>ApplicationContext</code> object used by
	 *        the front end application at runtime.
	 */
	public ServerClientConfiguration(ClientConfiguration clientConfig,
		ApplicationContext clientAC){
		if(clientConfig!=null)
			setXMLFilter(clientConfig.getXMLFilter(), clientAC);
	}
	
	// Public methods.
	//
	/**
	 * Updates this <code>ServerClientConfiguration</code> object to reflect
	 * any changes in the <code>ClientConfiguration</code> object since the
	 * last update.
	 * <p>Subclasses must override this method if they have any configuration
	 * parameters to update.
	 * @param clientConfig The <code>ClientConfiguration</code> object which
	 *        is changed and whose changes will be reflected in this 
	 *        <code>ServerClientConfiguration</code> object.
	 * @param dataModel The <code>BackEndDataModel</code> object corresponding to
	 *        this <code>ServerClientConfiguration</code> object.
	 * @param clientModel The <code>FrontEndClientDataModel</code> object interested
	 *        in the data model.
	 * @param clientAC The <code>ApplicationContext</code> object used by
	 *        the front end application at runtime.
	 */
	public void updateConfig(ClientConfiguration clientConfig,
			BackEndDataModel dataModel, FrontEndClientDataModel clientModel, 
			ApplicationContext clientAC){
		if(clientConfig.getRequest() == 2){
			String xmlFilter = clientConfig.getXMLFilter();
			if ( xmlFilter == null ) {
				if (filterAttrIDSet!=null)
					filterAttrIDSet.clear();
				filter = null;
			}
			else
				setXMLFilter(xmlFilter, clientAC);
		}
			
	}
	
	
	// Public filtering methods.
	// Every domain passes.
	public boolean passesDomainFilter(long domainId){
		boolean result = true;
		
		return result;
	}
	
	/**
	 * This method takes an <code>AttributeFilterEvaluationContext</code> object
	 * and evaluates the filter expression in this object's 
	 * <code>ExpressionNode</code> using it.
	 * @param clientAC <code>AttributeFilterEvaluationContext</code> object used
	 * to fetch the attribute values for the filter evaluation.
	 * @return <code>boolean</code> <code>true</code> if the passed in 
	 * <code>AttributeFilterEvaluationContext</code> passed the filter; 
	 * <code>false</code> otherwise.
	 */
	public boolean passesExpFilter(AttributeFilterEvaluationContext clientAC){
		try{
			return( (filter==null) ||
					((Boolean)filter.evaluate(clientAC)).booleanValue());
		}
		catch(IllegalArgumentException e){
			return false;
		}
		catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}	
	
	// Protected methods to be overridden in subclasses.
	//
	/** 
	 * Called within <code>setXMLFilter()</code> to get an 
	 * <code>AttributeFilterParserContext</code> for this dataview.
	 * <p>Subclasses must override this method in order to use attribute
	 * filters.
	 * @return The <code>AttributeFilterParserContext</code> for this dataview.
	 */
	protected AttributeFilterParserContext getFilterParserContext(){
		return null;
	}
	
	protected void setXMLFilter(String xmlFilter, ApplicationContext clientAC){
		if(xmlFilter != null){
			try{
				AttributeFilterParser parser = new AttributeFilterParser(xmlFilter,
						getFilterParserContext());
				ExpressionNodeAttrFilterExtractor extractor =
					new ExpressionNodeAttrFilterExtractor(parser, clientAC);
				filter = extractor.extract();
				if(filter != null)
					filterAttrIDSet = ExpressionUtils.getAttributeSet(filter);
			}
			catch(Throwable e){e.printStackTrace();}
		}
	}

	
}
