package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.search.AttrFilterSearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.BrowseTabPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Client side Search manager.
 */

public class ClientSearchManager extends DefaultClientSearchManager {


  public static final String ATTRIBUTE_NAME = "com.rendato.ClientSearchManager";
  public static final int ISMANAGED = 0;

  /**
   * constructor.
   * @param context application context.
   * @param id the identifier passed to the base manager.
   * @throws ContextException for context handling issues.
   */
  public ClientSearchManager(ApplicationContext context, String id) throws ContextException {
    super(context, id);
  }

  /**
   * Adds the result list to table models after converting it to the correct type
   * of table model using the attributes specified by the config id.
   * @param record the search record that indicates the way the search was performed.
   * @param resultList the search result list.
   */
  protected boolean handleSearchResultList(SearchRecord record, SearchResultList resultList) throws ContextException {
    if (record.getTableConfig() == null) {
      return false;
    } 
    
    if (maxDebugOn()) {
      log("updateSearch is a table result");
    }
    
    // Context for the request's app name, so table and attribute configs resolve for that
    // application.
    ApplicationContext context = new ClientApplicationContext(record.getRequest().getAppName());
    List<Integer> attrList = null;
    if(record.readAttrs()){
      TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.constructContextObject(
          "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
      
      ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();    
      RendererEvaluationContext evalContext = managedRenderContext.getEvaluationContext();
      ParseContext pc = evalContext.getParseContext();
      
      attrList = tableConfigFactory.newInstance(record.getTableConfig(), 
          pc, context, record.getRequest().getImposedAppName()).getAttributeList();
    }
    
    List<Integer> staticAttrIDList = record.getStaticAttrIDList();
    if(staticAttrIDList != null) {
      if (attrList == null) {
        attrList = staticAttrIDList;
      } else {
        // The static IDs are appended after the config's IDs and duplicates are kept.
        attrList.addAll(staticAttrIDList);
      }
    }
        
    if (attrList == null) {
      attrList = Collections.emptyList();
    }
    
    final ClientAttributeConfig attrConfig = (ClientAttributeConfig)
        ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
    
    final ClientSearchTableModel table = new ClientSearchTableModel(attrList, attrConfig, 
        resultList.size(), record.getRequest().getId(), this);

    final DefaultSearchDataEvent event = new DefaultSearchDataEvent(table, record.getRequest().getId()) ;
  
    int rowID = 0;    

    // The list to hold all the new rows to be inserted.
    final AttributeColumnMap acm = table.getAttrColumnMap();
    final ArrayList<ObjectRowList> orlList = new ArrayList<ObjectRowList>();
    // A temporary hash map to store MDR names using the mdisID as the key.
    HashMap<Long, String> tmpMDRNames = new HashMap<Long, String> (4);
    for (final SearchResultData result : resultList) {
      ObjectRowList orl = null;
      CsModelHandle mh = null;
      
      // A value here is cast to Long and becomes the row's model handle.
      Object tmpObj = result.get(AttributeID.MODEL_ID);
      if (tmpObj != null) {
        Long mdlID = (Long)tmpObj;
        mh = new CsModelHandle(mdlID.longValue());
      }
                  
      // A monitored result with no handle is logged and falls through to a row-number key.
      if (result.isMonitored()) {
        if (mh == null) {
          ErrorLog.log("ClientSearchManager:mh is null for a monitored object");
          ErrorLog.log(result.toString());
        } else {
          orl = new Model(mh, acm);
          orl.setAt(acm.getColumnIndex(AttributeID.SIGNIFICANT_MH), mh);
        }
      }
          
      // rowID counts only rows without a handle: if results 1 and 3 lack one, they get keys 0 and
      // 1.
      if (orl == null) {
        // Rows without a model handle are keyed by their row number.
        orl = new Model(Integer.valueOf(rowID++), acm);
      }
      
      // Special handling of MDR ID and MDIS ID
      tmpObj = result.get(AttributeID.CONNECTOR_LIST);
      if (tmpObj != null) {

        // The key adds domainIDs[0] and the integer value, e.g. 100 + 5 gives 105. Each key is
        // looked up once per result list and then served from the map.
        long[] domainIDs = (long[])record.getRequest().getBoundry();
        
        // Get MDIS ID from current search request
        Long tmpMDRNameKey = domainIDs[0] + ((Integer)tmpObj).intValue();
        
        if (tmpMDRNames.containsKey(tmpMDRNameKey)) {
          tmpObj = tmpMDRNames.get(tmpMDRNameKey);
        } else {
          tmpObj = BrowseTabPanel.getMDRName((Integer)tmpObj, domainIDs[0]);
          tmpMDRNames.put(tmpMDRNameKey, (String)tmpObj);
        }

        orl.setAt(acm.getColumnIndex(AttributeID.CONNECTOR_LIST), tmpObj);
      }

      // The attribute set is rebuilt for every result. Only attributes with a column are written.
      Set<Integer> attrs = new HashSet<Integer>(AttrFilterSearchExpression.SEARCHABLE_ATTR_IDS);
      attrs.add(AttributeID.DOMAIN_ID);
      
      for (Integer attr : attrs) {
        if (attr.intValue() == AttributeID.CONNECTOR_LIST) { 
          // we dealt with MDR ID above.
          continue; 
        } 
        tmpObj = result.get(attr);

        // Always get the column index, because the column will be null when
        // the search does not use specific attributes.
        int colIndex = acm.getColumnIndex(attr);

        // Only use the type of attribute that has column representation.
        if (tmpObj != null && colIndex > -1) {
          orl.setAt(colIndex, tmpObj);
        }
      }

      // A column for ISMANAGED holds whether the result is monitored.
      int colIndex = acm.getColumnIndex(ISMANAGED);
      if(colIndex > -1)
        orl.setAt(colIndex, Boolean.valueOf(result.isMonitored()));

      orlList.add(orl);
    }

    // Post the insert so it is performed on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {      
      // Runs on the event dispatch thread: rows are added before listeners are told, so they see
      // the new rows.
      public void run() {
        table.addRowsAndFire(orlList);
        // Fire an update to all the listeners
        record.getListener().searchDataUpdated(event, resultList.isMaxReached());
      }
    });
    
    return true;
  }
  
}
