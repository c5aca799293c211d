package com.ca.sam.common.catalyst;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.DebugLog;
import com.ca.sam.manager.alarm.AlarmRepository;
import com.ca.sam.manager.catalyst.ps.PersistentStorageWrapper;
import com.ca.sam.manager.connector.CorrelationEngine;
import com.ca.sam.manager.hibernate.CIStaging;
import com.ca.sam.manager.hibernate.Clazz;
import com.ca.sam.manager.hibernate.HibernateUtil;
import com.ca.sam.manager.repository.SamModelRepository;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * public interface for escalation UAM to obtain USM properties
 * associated to an alarm.
 */
public class UamUsmProperties implements ContextObject
{
  /**
   * The module name that debugOn checks and that log writes under.
   */
  static String DEBUG_MODULE_NAME = "UamUsmProperties";

  /**
   * The scope passed to every ContextFactory lookup in initializeReps.
   */
  public static final String ATTRIBUTE_SCOPE = "global";
  public static final String ATTRIBUTE_NAME = "com.ca.sam.escalation.UamUsmProperties";

  // true: read properties from persistent storage,
  // false: read them from the staging cache
  public static boolean getPropertiesFromPS = true;

  private TypeRepository typeRep = null;
  private AlarmRepository alarmRep = null;
  private SamModelRepository modelRep = null;
  private PersistentStorageWrapper persistStorage = null;
  private boolean started = false;

  /**
   * Repositories are not obtained here. They are fetched in start or on first use.
   */
  public UamUsmProperties(ApplicationContext context, String id) throws ContextException {
    if (debugOn()) { log("UamUsmProperties(CTOR)  START"); }

    if (debugOn()) { log("UamUsmProperties(CTOR)  END"); }
  }

  /**
   * public method for retrieving all or just a few
   * properties from a particular alarm.  If
   * the propList == null, then all the properties
   * are returned.
   *
   */
  public Map<String, String> getUSMPropertiesForAlertedCI(Object alertID, List<String> propList, ApplicationContext context)
  {
    return getUSMPropertiesForAlertedCI(alertID, propList, context, null);
  }

  /**
   * public method for retrieving all or just a few
   * properties from a particular alarm.  If
   * the propList == null, then all the properties
   * are returned.
   */
  public Map<String, String> getUSMPropertiesForAlertedCI(Object alertID, List<String> propList, ApplicationContext context, CIStaging stagingCI) {

    // make sure we are populated
    if (getPropertiesFromPS) {
      // Persistent storage is required only in persistent-storage mode. The flag is static, so
      // flipping it at run time changes which references must be present.
      if (modelRep == null || typeRep == null || persistStorage == null || alarmRep == null) {
        if (initializeReps(context) == false) {
          return null;
        }
      }
    } else {
      if (modelRep == null || typeRep == null || alarmRep == null) {
        if (initializeReps(context) == false) {
          return null;
        }
      }
    }

    // first we must get the alarm
    Alarm alarm = alarmRep.getAlarm((Serializable)alertID);
    if (alarm == null) {
      if (debugOn()) { log("getUSMPropertiesForAlertedCI:  could not retrieve alertID from alarm repository!"); }
      return null;
    }

    // next we must get the instance ID (required unless we're passed a cistaging)
    String instanceID = null;
    instanceID = getInstanceID(alarm);
    // A null instance ID is tolerated only when a staging CI is supplied, because that CI's own
    // instance ID is used instead.
    if (instanceID == null && stagingCI == null) {
      if (debugOn()) { log("getUSMPropertiesForAlertedCI:  could not retrieve instanceID from model repository!"); }
      return null;
    }

    // all properties when there is no propList
    if (propList == null) {
      // With a staging CI, its instance ID takes precedence over the one read from the alarm's
      // model.
      if (stagingCI != null)
        return getAllUSMproperties(alarm, stagingCI.getInstanceId(), stagingCI);
      else
        return getAllUSMproperties(alarm, instanceID);
    } else {

      // only the properties in the propList
      return getListOfUSMProperties(alarm, (instanceID == null) ? stagingCI.getInstanceId() : instanceID, propList);
    }
  }

  /**
   * Each repository is fetched at most once and then cached, even if a later lookup fails. The
   * method returns false at the first one still missing, so the next call retries only the missing
   * ones.
   */
  private boolean initializeReps(ApplicationContext context) {
    // get the USM type systems
    if (typeRep == null)
      typeRep = TypeRepository.Context.getDefaultRepository();
    if (typeRep == null) {
      if (debugOn()) { log("getUSMPropertiesForAlertedCI:  USM type repository is NULL!"); }
      return false;
    }
    try {
      // get the USM persistent storage
      if (getPropertiesFromPS) {
        if (persistStorage == null) {
          persistStorage = (PersistentStorageWrapper)ContextFactory.getContextObject("com.ca.sam.manager.catalyst.ps.PersistentStorageWrapper",
                                                                                     ATTRIBUTE_SCOPE,
                                                                                     context);
        }
        if (persistStorage == null) {
          if (debugOn()) { log("getUSMPropertiesForAlertedCI:  USM type persistent store is NULL!"); }
          return false;
        }
      }

      // get the model repository
      if (modelRep == null) {
        modelRep = (SamModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
            ATTRIBUTE_SCOPE,
            context);
      }
      if (modelRep == null) {
        if (debugOn()) { log("getUSMPropertiesForAlertedCI:  USM model repository is NULL!"); }
        return false;
      }

      // get the alarm repository
      if (alarmRep == null) {
        alarmRep = (AlarmRepository)ContextFactory.getContextObject("com.rendato.BackEndAlarmDataModel",
            ATTRIBUTE_SCOPE,
            context);
      }
      if (alarmRep == null) {
        if (debugOn()) { log("getUSMPropertiesForAlertedCI:  USM alarm repository is NULL!"); }
        return false;
      }
    } catch(ContextException ce) {
      // This is logged even when debugging is off.
      log("Caught exception in getUSMPropertiesForAlertedCI"+ce);
      return false;
    }
    return true;
  }
  
  /**
   * gets the tenantId for the passed instanceId from its staging
   * records whose MDR name is not like 'CA:00030%'
   */
  private String getTenantId(String instanceId) {
    Session session = null;
    String tenantId = null;
	Transaction tx = null;
    try {
      session = HibernateUtil.getSessionFactory().openSession();
	  tx = session.beginTransaction();
      StringBuilder sql = new StringBuilder();
      // The same instance ID binds both placeholders: the tenant rows and the connector subquery
      // refer to the same CI.
      sql.append("select distinct TenantID from CIStaging ")
         .append("where InstanceID=:instance_id ")
         .append("and ConnectorId in (select ConnectorID from ConnectorConfiguration where ConnectorID ")
         .append("in (select ConnectorID from CIStaging where InstanceID=:instance_id) and MDRName not like 'CA:00030%') ")
         .append("and TenantID is not null");
      SQLQuery query = session.createSQLQuery(sql.toString());
      query.setString("instance_id", instanceId);    
      // DISTINCT can still return several tenants. Only the first row is used, and the query has
      // no ORDER BY.
      List<String> results = query.list();
      if (results.size() > 0)
      {
    	tenantId = results.get(0);  
      }

      tx.commit();        
      
    } catch (HibernateException e) {
		if(tx!=null) 
		{
			tx.rollback();
		}
		log("Exception occurred: " + e);
		e.printStackTrace();
    }
    finally {
      try {
        if (session != null) {
          session.close();
        }
      } catch (HibernateException e) {
        log("Exception occurred: " + e);
        e.printStackTrace();
      }
    }
    
    return tenantId;
  }

  private Map<String, String> getListOfUSMProperties(Alarm alarm, String instanceID, List<String> propList) {
    if (debugOn()) {  log("getListOfUSMProperties:  instanceID="+instanceID+" START"); }

    // Null means a setup or lookup failure. An empty map means no sheet matched the type.
    Map<String, String> returnMap = new HashMap<String, String>();

    // read the properties from persistent storage
    if (getPropertiesFromPS) {

      NotebookData nbData = persistStorage.getNotebook(instanceID, "reconciledSheet");
      if (debugOn() && nbData == null) { log("getListOfUSMProperties:  nbData is NULL!"); }
      if (nbData == null) { return null; }

      // obtain the type name from the model and the
      // typeinfo object for that type (these will be
      // used to get all the properties of an instance).
      String typeName = getAlarmModelClass(alarm);
      USMType type = null;
      if (typeName == null) { return null; }
      type = typeRep.getType(typeName);
      if (type == null) {
        if (debugOn()) { log("getListOfUSMProperties:  USMType not found.  type="+typeName); }
        return null;
      }

      if (debugOn()) {
        log("propList has "+ propList.size() +" entries.");
        log("typeName is "+ typeName);
        log("USMType is "+ type.toString());
        if (nbData.sheetList.isEmpty())
          log("nbData is empty!");
        else
          log("number of sheets in nb=" + nbData.sheetList.size());
      }

      // loop through the notebook and sheets
      for (SheetData shd : nbData) {
        if (debugOn()) { log("going through sheet data"); }

        // we are not interested in sheets that don't
        // match the same type as the model we are
        // alerted on
        if (false == type.getTypeTag().equals(shd.getType())) { continue; }
        if (debugOn()) { log("found match"); }

        // add the data of every property named in
        // the proplist to the return map.
        for (Iterator<String> iter = propList.iterator(); iter.hasNext(); ) {
          String name = iter.next();

          // get the property 
          String value = getUSMPropertyData(shd, type, name);
          if (debugOn()) { log("UamUsmProperties(getListOfUSMProperties): name="+ name+" value="+value); }

          // store the property str into the return map
          returnMap.put(name, value);
        }  // end iterate through proplist
      } // end for (SheetData shd : nbData) {
    } else {

      if (debugOn()) { log("getListOfUSMProperties from staging cache."); }

      // look up the staging entry for this ci instance
      CIStaging ci = HibernateUtil.isExistingStagingCI(instanceID, null, -1);

      // check for null
      if (ci == null) {
        if (debugOn()) { log("getListOfUSMProperties from staging cache: CI does not exist!"); }
        return null;
      }

      // create our model data
      if (debugOn()) { log("getListOfUSMProperties: get properties from staging cache."); }
      Integer classID = ci.getClassId();

      // iterate through properties
      for (Iterator<String> iter = propList.iterator(); iter.hasNext(); ) {
        String name = iter.next();

        // get the property value
        if (name.equalsIgnoreCase("CreationTimestamp")) {
          // Creation time is never available from staging, so it is always reported as null.
          returnMap.put(name, null);
        } else if (name.equalsIgnoreCase("Description")) {
          returnMap.put(name, ci.getDescription());
        } else if (name.equalsIgnoreCase("Label")) {
          returnMap.put(name, ci.getLabel());
        } else if (name.equalsIgnoreCase("AdminStatus")) {
          if (ci.getAdminStatus() == null)
            returnMap.put(name, null);
          else
            returnMap.put(name, ci.getAdminStatus().toString());
        } else if (name.equalsIgnoreCase("Category")) {
          returnMap.put(name, ci.getCategory());
        } else if (name.equalsIgnoreCase("ClassID")) {
          String s_classID = classID.toString();
          returnMap.put(name, s_classID);
        } else if (name.equalsIgnoreCase("ConnectorID")) {
          Integer connID = ci.getConnectorID();
          String s_connID = connID.toString();
          returnMap.put(name, s_connID);
        } else if (name.equalsIgnoreCase("Description")) {
          returnMap.put(name, ci.getDescription());
        } else if (name.equalsIgnoreCase("DeviceID")) {
          returnMap.put(name, ci.getDeviceId());
        } else if (name.equalsIgnoreCase("InstanceID")) {
          returnMap.put(name, ci.getInstanceId());
        } else if (name.equalsIgnoreCase("IPAddress")) {
          returnMap.put(name, ci.getIpAddress());
        } else if (name.equalsIgnoreCase("Label")) {
          returnMap.put(name, ci.getLabel());
        } else if (name.equalsIgnoreCase("TenantID")) {
          // The entry always goes under "TenantID", whatever case the caller used. Lookups on the
          // returned map must use that exact key.
          returnMap.put("TenantID", ci.getTenantID());
          // When the CI has no tenant and the alarm's attribute 73627 equals "CA SOI" (ignoring
          // case), the tenant is taken from the staging records instead.
          String event_source = (String) alarm.getValueByAttrID(AlarmAttrID.EVENT_SOURCE);
          if ("CA SOI".equalsIgnoreCase(event_source) && returnMap.get("TenantID") == null) {
        	if (debugOn()) { log("Event Source is 'CA SOI': Setting tenantId from CI's MDR record"); }
        	returnMap.put("TenantID", getTenantId(instanceID));
          }
        } else if (name.equalsIgnoreCase("ModificationTime")) {
          if (ci.getModificationTime() != null)
            returnMap.put(name, ci.getModificationTime().toString());
          else
            returnMap.put(name, null);
        } else if (name.equalsIgnoreCase("Vendor")) {
          returnMap.put(name, ci.getVendor());
        } else {

          // loop through every index and try to get the value
          String keyName = null;
          // Indices 1 through 16 are scanned and names compare case-insensitively. If several
          // indices carry the requested name, the last one wins. A name that matches nothing gets
          // no entry at all, as opposed to an entry with a null value.
          for (int i = 1; i < 17; i++) {
            keyName = null;
            keyName = CorrelationEngine.getKeyName(classID, i);
            if (keyName != null) {
              if (name.equalsIgnoreCase(keyName)) {
                returnMap.put(name, CorrelationEngine.getKeyValue(ci, i));
              }
            }
          }
        }
      }
    }

    // print it's state
    if (debugOn()) {
      log(returnMap);
      log("getListOfUSMProperties:  instanceID="+instanceID+" END");
    }

    return returnMap;
  }

  /**
   * this is assuming that we have been passed a cistaging
   */
  private Map<String, String> getAllUSMproperties(Alarm alarm, CIStaging stagingCI)
  {
    return getAllUSMproperties(alarm, null, stagingCI);
  }

  /**
   * this is assuming that we have NOT been passed a cistaging
   */
  private Map<String, String> getAllUSMproperties(Alarm alarm, String instanceID)
  {
    return getAllUSMproperties(alarm, instanceID, null);
  }

  private Map<String, String> getAllUSMproperties(Alarm alarm, String instanceID, CIStaging stagingCI)
  {
    if (debugOn()) { log("getAllUSMproperties:  instanceID="+instanceID+" START"); }

    // Null means a lookup failed. An empty map means nothing matched.
    Map<String, String> returnMap = new HashMap<String, String>();

    // read the properties from persistent storage
    if (getPropertiesFromPS) {

      NotebookData nbData = persistStorage.getNotebook(instanceID, "reconciledSheet");
      if (debugOn() && nbData == null) { log("getAllUSMproperties:  nbData is NULL!"); }
      if (nbData == null) { return null; }

      // obtain the type name from the model and the
      // typeinfo object for that type (these will be
      // used to get all the properties of an instance).
      String typeName = getAlarmModelClass(alarm);
      USMType type = null;
      if (typeName == null) { return null; }
      type = typeRep.getType(typeName);
      if (type == null) {
        if (debugOn()) { log("getAllUSMproperties:  USMType not found.  type="+typeName); }
        return null;
      }

      // just copy all the properties verbatim.
      List<PropertyInfo> propInfoList = type.getProperties();

      if (debugOn()) {
        log("propInfoList has "+ propInfoList.size() +" entries.");
        log("typeName is "+ typeName);
        log("USMType is "+ type.toString());
        if (nbData.sheetList.isEmpty())
          log("nbData is empty!");
        else
          log("number of sheets in nb=" + nbData.sheetList.size());
      }

      // loop through the notebook and sheets
      for (SheetData shd : nbData) {
        if (debugOn()) { log("going through sheet data"); }

        // we are not interested in sheets that don't
        // match the same type as the model we are
        // alerted on
        if (false == type.getTypeTag().equals(shd.getType())) { continue; }
        if (debugOn()) { log("found match"); }

        // iterate through all the props of the type
        // and add their data to the return map.
        for (Iterator<PropertyInfo> iter = propInfoList.iterator(); iter.hasNext(); ) {
          PropertyInfo propInfo = iter.next();
          String name = propInfo.getName();

          // get the property
          String value = getUSMPropertyData(shd, type, name);
          if (debugOn()) { log("UamUsmProperties(getAllUSMproperties): name="+ name+" value="+value); }

          // store the property str into the return map
          returnMap.put(name, value);
        }  // end iterate through properties
      } // end for (SheetData shd : nbData) {
    } else {

      if (debugOn()) { log("getAllUSMProperties from staging cache."); }

      // get the ci
      CIStaging ci = null;
      if (stagingCI != null) {
        ci = stagingCI;
      } else {
        // Attribute 73557 is expected to hold an Integer, and it selects which connector's staging
        // record is used.
        int connectorID = ((Integer)alarm.getValueByAttrID(AlarmAttrID.CONNECTOR_ID)).intValue();
        ci = HibernateUtil.isExistingStagingCI(instanceID, null, connectorID);
      }

      String event_source = (String) alarm.getValueByAttrID(AlarmAttrID.EVENT_SOURCE);
      // check for null
      // if event_source = "CA SOI" , we could still put a tenant id in returnMap
      if (ci == null) {
        if (debugOn()) { log("getAllUSMProperties from staging cache: CI for instanceID " + instanceID + " does not exist!"); }
        // For any other event source, a missing CI means null is returned rather than an empty
        // map.
        if (!"CA SOI".equalsIgnoreCase(event_source)) return null;
      } else {

        if (debugOn()) {
          log("getAllUSMProperties from staging cache:  populating map");
          log("alarm: "+ alarm.getAlarmID() +", ci: "+ ci);
        }

        // create our model data
        if (ci.getAdminStatus() == null)
          returnMap.put("AdminStatus", null);
        else
          returnMap.put("AdminStatus", ci.getAdminStatus().toString());

        returnMap.put("Category", ci.getCategory());

        if (ci.getCiId() == null)
          returnMap.put("CIID", null);
        else
          returnMap.put("CIID", ci.getCiId().toString());

        returnMap.put("CILicURL", ci.getCiLiCUrl());
        returnMap.put("CINamespaceMapId", ci.getCiNamespaceMapId());

        Integer classID = ci.getClassId();
        String s_classID = classID.toString();
        returnMap.put("ClassID", s_classID);

        Integer connID = ci.getConnectorID();
        String s_connID = connID.toString();
        returnMap.put("ConnectorID", s_connID);

        returnMap.put("Description", ci.getDescription());
        returnMap.put("DeviceID", ci.getDeviceId());
        returnMap.put("InstanceID", ci.getInstanceId());
        returnMap.put("IPAddress", ci.getIpAddress());
        returnMap.put("Label", ci.getLabel());
        returnMap.put("TenantID", ci.getTenantID());

        if (ci.getModificationTime() != null)
          returnMap.put("ModificationTime", ci.getModificationTime().toString());
        else
          returnMap.put("ModificationTime", null);

        returnMap.put("siloResourceID", ci.getSiloResourceId());
        returnMap.put("Vendor", ci.getVendor());

        // loop through every index and try to get the value
        String keyName = null;
        // Key-index values are added after the fixed fields, so a key name equal to a fixed name
        // such as "Label" overwrites that field's value. Indices run 1 through 16, and a null name
        // from getKeyName means that index has no key for this class.
        for (int i = 1; i < 17; i++) {
          keyName = null;
          keyName = CorrelationEngine.getKeyName(classID, i);
          if (keyName != null) {
            returnMap.put(keyName, CorrelationEngine.getKeyValue(ci, i));
          }
        }
      }
      
      // This fallback also runs when no staging CI was found for a "CA SOI" alarm. In that case
      // the returned map may hold only TenantID, or TenantID mapped to null.
      if ("CA SOI".equalsIgnoreCase(event_source) && returnMap.get("TenantID") == null) {
    	  if (debugOn()) { log("Event Source is 'CA SOI': Setting tenantId from CI's MDR record"); }
    	  returnMap.put("TenantID", getTenantId(instanceID));
          }
    }

    // print it's state
    if (debugOn()) {
      log("getAllUSMproperties:  returnMap contains "+ returnMap.size() +" entries  END");
      log(returnMap);
    }

    return returnMap;
  }

  private boolean debugOn()
  {
    // Output needs both a global debug level and this module being enabled.
    return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
  }

  private void log(Object o)
  {
    // A null argument is logged as the text "NULL" instead of throwing.
    DebugLog.log(DEBUG_MODULE_NAME, o != null ? o.toString() : "NULL");
  }

  @Override
  public boolean isStarted() {
    return started;
  }

  /* (non-Javadoc)
   * @see com.rendato.spectrum.app.util.context.ContextObject#start(com.rendato.spectrum.app.util.context.ApplicationContext)
   */
  @Override
  public void start(ApplicationContext context) throws ContextException {
    if (debugOn()) { log("UamUsmProperties(start):  START"); }

    // set the object started bit
    started = true;

    // make sure we are populated
    if (modelRep == null || typeRep == null || persistStorage == null || alarmRep == null) {
      initializeReps(context);
    }

    if (debugOn()) { log("UamUsmProperties(start):  END"); }
  }

  /* (non-Javadoc)
   * @see com.rendato.spectrum.app.util.context.ContextObject#stop()
   */
  @Override
  public void stop() {
    if (debugOn()) { log("UamUsmProperties(stop):  START"); }

    started = false;

    if (debugOn()) { log("UamUsmProperties(stop):  END"); }
  }

  private String getInstanceID(Alarm alarm)
  {
    String instanceID = null;

    // get the value of the alarm instance ID att value.
    // if it's missing, return null.
    Model model = modelRep.getModel((CsModelHandle)(alarm.getValueByAttrID(AttributeID.MODEL_OBJECT)), (new int[] { AttributeID.INSTANCE_ID }), (ModelListener)null);
    String attrValue = (model == null) ? null : (String)model.getAt(0);
    // Null when the model has no value for that attribute.
    if (attrValue != null) {
      instanceID = new String(attrValue);
    }

    return instanceID;
  }

  private String getAlarmModelClass(Alarm alarm)
  {
    Number id = null;
    Model model = modelRep.getModel((CsModelHandle)(alarm.getValueByAttrID(AttributeID.MODEL_OBJECT)), (new int[] { AttributeID.MODEL_CLASS }), (ModelListener)null);

    // Null is returned only when the model itself could not be read.
    if (model != null) {
      id = (Number)model.getAt(0);
      Clazz clazz = HibernateUtil.lookupCIClazz(id.intValue());
      // An unknown class ID yields "" rather than null. The caller then fails on the type lookup
      // instead of on the class name.
      return (null == clazz) ? "" : clazz.getClassName();
    }

    log("getAlarmModelClass:  model is NULL!");
    return null;
  }

  /**
   * Returns the property's value as a string, or null when the property is absent or its value is
   * null.
   */
  private String getUSMPropertyData(SheetData shd, USMType type, String propName) {
    Object propDataVal = null;
    String propDataValStr = null;
    PropertyData<?> propData = shd.getProperty(propName);
    if (null == propData) {
      if (debugOn()) { log("UamUsmProperties(getUSMPropertyData): propData is NULL!"); }
    } else {
      // get the value of the prop data
      propDataVal = propData.getValue();
      if (propDataVal != null) {
        propDataValStr = new String(propDataVal.toString());
        if (debugOn()) { log("UamUsmProperties(getUSMPropertyData): "+ propName+"="+propDataVal.toString()); }
      }
    }

    return propDataValStr;
  }
}
