package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client side alarms composite class. A composite near as dammit always
 * contains all or a critical subset of the data which describe some model. The
 * composite contains all the data which has changed since the last time such a
 * like composite was sent.
 */

public abstract class AbstractClientAlarmUpdate extends ClientDataUpdate {

   private static final long serialVersionUID = 3100L;
   private static final int DEFAULT_THROTTLE_COUNT = 3000;
   /**
    * Public and mutable, so it can be changed at run time; it caps how many new alarms one copied
    * update carries.
    */
   public static int THROTTLE_COUNT = DEFAULT_THROTTLE_COUNT;

   /** The new list of alarms to send. */
   protected Map<Alarm, Alarm> newAlarms = null;

   /** The changed alarm list of alarms to send. */
   protected Map<RowAttribute<?>, RowAttribute<?>> changedAttrs = null;

   /** The deleted alarm list of alarms to send. */
   protected Map<Serializable, Serializable> removedAlarms = null;
   
   /** The alarms filtered on the client */
   protected Map<Serializable, Serializable> filteredAlarms = null;

   /** Whether we sent all the data. */
   protected boolean sentAll = true;

   // attribute map
   protected transient AttributeColumnMap attrColumnMap;

   // client side attribute map
   protected AttributeColumnMap clientAttrColumnMap;

   // client attribute map ID
   protected int clientAttrColMapID;

   // local map is used in readObject only for new alarms.
   protected transient AttributeColumnMap localAttrColumnMap;

   /**
    * Alarms update for client side.
    * 
    * @param dataModelName
    *           the data model name
    */
   protected AbstractClientAlarmUpdate(String dataModelName) {
      super(dataModelName);
      newAlarms = new LinkedHashMap<Alarm, Alarm>();
      changedAttrs = new LinkedHashMap<RowAttribute<?>, RowAttribute<?>>();
      removedAlarms = new LinkedHashMap<Serializable, Serializable>();
   }

   /**
    * Construct alarms composite for client side.
    * 
    * @param other
    *           the alarms composite to copy
    */
   protected AbstractClientAlarmUpdate(AbstractClientAlarmUpdate other) {
      // The copy constructor consumes from other: it moves at most THROTTLE_COUNT new alarms out
      // of it. With 7000 new alarms and a limit of 3000, the first copy takes 3000 and leaves
      // 4000, and the second takes 3000 and leaves 1000. The third copies the last 1000 without
      // removing them and sets sentAll, so other.clear() then empties the map.
      super(other);
      attrColumnMap = other.attrColumnMap;
      this.clientAttrColumnMap = other.clientAttrColumnMap;
      this.clientAttrColMapID = other.clientAttrColMapID;

      // The test is strictly greater, so exactly THROTTLE_COUNT alarms are copied whole and
      // sentAll is set.
      if (other.newAlarms.size() > THROTTLE_COUNT) {
         newAlarms = new LinkedHashMap<Alarm, Alarm>(THROTTLE_COUNT);

         Iterator<Alarm> iter = other.newAlarms.values().iterator();

         for (int i = 0; iter.hasNext() && (i < THROTTLE_COUNT); i++) {
            Alarm o = iter.next();

            newAlarms.put(o, o);
            // Removing from other lets the next copy resume with the next alarm in insertion
            // order.
            iter.remove();
         }

         other.sentAll = false;
      } else {
         newAlarms = new LinkedHashMap<Alarm, Alarm>(other.newAlarms.size());
         newAlarms.putAll(other.newAlarms);
         other.sentAll = true;
      }
      // The copy reports more data whenever other still holds unsent new alarms.
      setMoreData(!other.sentAll);
      

      // copy the other fields
      this.setStatus(2);

      // Changed, removed and filtered entries are not throttled; each copy takes all of them.
      changedAttrs = new LinkedHashMap<RowAttribute<?>, RowAttribute<?>>(other.changedAttrs
            .size());
      changedAttrs.putAll(other.changedAttrs);
      removedAlarms = new LinkedHashMap<Serializable, Serializable>(other.removedAlarms
            .size());
      removedAlarms.putAll(other.removedAlarms);
      // A null filtered map stays null in the copy.
      if (other.filteredAlarms != null) {
         filteredAlarms = new LinkedHashMap<Serializable, Serializable>(other.filteredAlarms.size());
         filteredAlarms.putAll(other.filteredAlarms);
      }

      return;
   }

   public void setAttrColumnMap(AttributeColumnMap attrColumnMap) {
      this.attrColumnMap = attrColumnMap;
   }

   public void setClientAttrColumnMap(AttributeColumnMap clientAttrColumnMap) {
      this.clientAttrColumnMap = clientAttrColumnMap;
      // increment the ID so we know we have to re-send the map
      clientAttrColMapID++;
   }

   /**
    * Only clear the client attribute column map if it is the same ID we have. If
    * it is a different one, we probably hit a race condition where the client
    * sent a new map while this was happening and should keep it.
    * 
    * @param attrColMapID
    *           The attribute column map ID we may need to clear.
    */
   public void clearClientAttrColumnMap(int attrColMapID) {
      if (attrColMapID == clientAttrColMapID) {
         clientAttrColumnMap = null;
      }
   }

   /**
    * Get the client attribute column map. This usually doesn't need to be sent
    * except in the first composite sent.
    * 
    * @return the client attribute column map
    */
   public AttributeColumnMap getClientAttrColumnMap() {
      return clientAttrColumnMap;
   }

   /**
    * Get the client attribute column map ID.
    * 
    * @return the client side column map ID
    */
   public int getClientAttrColMapID() {
      return clientAttrColMapID;
   }

   /**
    * Get the local attribute column map. This contains the map of attributes as
    * sent to the client.
    * 
    * @return the local attribute column map
    */
   public AttributeColumnMap getLocalAttrColumnMap() {
      return localAttrColumnMap;
   }

   /**
    * Check to see if the new alarm exists in the update.
    * 
    * @param alarm
    *           the alarm to look for
    * @return true if the new alarm exists in the update
    */
   public boolean hasNewAlarm(Alarm alarm) {
      // Each map maps a value to itself, so lookups and duplicate checks rely on the key's equals
      // and hashCode.
      return newAlarms.get(alarm) != null;
   }

   /**
    * Add a new alarm to the update.
    * 
    * @param alarm
    *           the new alarm to send to the client
    */
   public void addNewAlarm(Alarm alarm) {
      // Adding an equal alarm again replaces the stored value but keeps its original position in
      // the linked order.
      newAlarms.put(alarm, alarm);
   }

   /**
    * Add a changed attribute for an alarm.
    * 
    * @param alarmAttr
    *           The changed attribute to send to the client
    */
   public void addChangedAttr(RowAttribute alarmAttr) {
      changedAttrs.put(alarmAttr, alarmAttr);
   }

   /**
    * Add a removed entry for an alarm.
    * 
    * @param alarmID
    *           the removed alarm ID to send to the client
    */
   public void addRemovedAlarm(Serializable alarmID) {
      removedAlarms.put(alarmID, alarmID);
   }
   
   /**
    * Add a filtered alarm
    * @param alarmID the ID of the filtered alarm
    */
   public void addFilteredAlarm(Serializable alarmID) {
      if (filteredAlarms == null)
         filteredAlarms = new LinkedHashMap<Serializable, Serializable>();
      
      filteredAlarms.put(alarmID, alarmID);
   }
   
   /**
    * Remove the filtered alarm
    * @param alarmID the ID of the filtered alarm
    * @return true if the filtered alarm could be removed
    */
   public boolean removeFilteredAlarm(Serializable alarmID) {
      
      // Returns false when no filtered map exists yet.
      return (filteredAlarms != null)? (filteredAlarms.remove(alarmID) != null) : false;
   }

   /**
    * Remove the new alarm from the composite to send. This should only be called
    * during data model provider modifications, since the changedAttrs list needs to
    * stay in sync with the new list on the remote client.
    * 
    * @param alarm
    *           the alarm to remove from the new list
    * @return true if the alarm was found and removed
    */
   public boolean removeNewAlarm(Alarm alarm) {
      return newAlarms.remove(alarm) != null ? true : false;
   }

   /**
    * Remove the changed attribute from the composite to send. This should only be
    * called during data model provider modifications, since the changedAttrs list
    * needs to stay in sync with the new list on the remote client.
    * 
    * @param alarmAttr
    *           the alarm attribute to remove from the changed list
    * @return true if the alarm attribute was found and removed
    */
   public boolean removeChangedAttr(RowAttribute alarmAttr) {
      return changedAttrs.remove(alarmAttr) != null ? true : false;
   }

   /**
    * Remove the removed alarm id from the composite to send. This should only be
    * called during data model provider modifications, since the changedAttrs list
    * needs to stay in sync with the new list on the remote client.
    * 
    * @param alarmID
    *           the alarmID to remove from the removed list
    * @return true if the alarm ID was found and removed
    */
   public boolean removeRemovedAlarm(Serializable alarmID) {
      return removedAlarms.remove(alarmID) != null ? true : false;
   }

   /**
    * Get the new alarm list as a normal array list for partial composite
    * encoding.
    * 
    * @return the new alarm list
    */
   public List<Alarm> getNewAlarmList() {
      return new ArrayList<Alarm>(newAlarms.values());
   }

   /**
    * Get the changed attribute list as a normal array list for partial composite
    * encoding.
    * 
    * @return the changed attribute alarm list
    */
   public List<RowAttribute> getChangedAttrList() {
      return new ArrayList<RowAttribute>(changedAttrs.values());
   }

   /**
    * Get the removed alarm list as a normal array list for partial composite
    * encoding.
    * 
    * @return the removed alarm list
    */
   public List<Serializable> getRemovedAlarmList() {
      return new ArrayList<Serializable>(removedAlarms.values());
   }

   /**
    * Get the filtered alarm list as a normal array list for partial composite
    * encoding.
    * 
    * @return the filtered alarm list
    */
   public List<Serializable> getFilteredAlarmList() {
      // Never returns null; with no filtered map the list is empty.
      return filteredAlarms != null ? new ArrayList<Serializable>(filteredAlarms.values())
                                   : new ArrayList<Serializable>();
   }

   /**
    * Check to see whether we have any alarm data to send.
    * 
    * @return true if there is alarm data to send
    */
   public boolean hasAlarmData() {
      return (newAlarms.size() != 0) || (changedAttrs.size() != 0)
            || (removedAlarms.size() != 0)
            || ((filteredAlarms != null) && (filteredAlarms.size() != 0));
   }

   /**
    * Clear all the internal maps in this composite. This won't affect the
    * internal state of the composite and can be used on any copied or received
    * composites to reset them without loosing anything.
    */
   public void clear() {

      // only clear the new alarm list if all of it was sent
      if (sentAll) {
         // After a throttled copy the unsent new alarms stay here for the next copy.
         newAlarms.clear();
      }

      changedAttrs.clear();
      removedAlarms.clear();
      // Null and empty are written the same way, so dropping the map loses nothing on the wire.
      filteredAlarms = null;
   }

   /**
    * Check to see if this client alarm update composite has data which should be
    * sent to the client.
    * 
    * @return true if this has no data to send.
    */
   public boolean empty() {
      return hasAlarmData() ? false : true;
   }

   /**
    * attrColumnMap is transient and must be set before serializing, or this fails here. No
    * defaultWriteObject call is made, so only what is written below travels; sentAll, for one, is
    * not sent. The order is: client map, its ID, column IDs, new alarms, changed attributes,
    * removed IDs, then filtered IDs. readObject reads in exactly this order.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      AttributeConfig attrConfig = attrColumnMap.getAttrConfig();
      Object value;
      AttributeColumn column;

      out.writeObject(clientAttrColumnMap);
      out.writeInt(clientAttrColMapID);

      // Column IDs are sent only when new alarms exist, because only new alarms carry values by
      // position.
      if (newAlarms.size() > 0) {
         out.writeInt(attrColumnMap.size());

         for (int j = 0; j < attrColumnMap.size(); j++) {
            column = attrColumnMap.get(j);
            out.writeInt(column.getAttrID());
         }
      } else {
         out.writeInt(0);
      }

      // step through the new alarm list
      out.writeInt(newAlarms.size());

      Iterator iter = newAlarms.values().iterator();

      while (iter.hasNext()) {
         Alarm alarm = (Alarm) iter.next();

         // write the alarm ID and the attr count.
         out.writeObject(alarm.getAlarmID());
         // Each alarm's value count equals the column count, so the reader can match value j to
         // column j.
         out.writeInt(attrColumnMap.size());

         // step through the map, grabbing the attributes
         for (int j = 0; j < attrColumnMap.size(); j++) {
            column = attrColumnMap.get(j);
            value = objTranslator.translate(column.getAttrID(), alarm);
            // Values go in column order; the reader finds each value's attribute ID by its
            // position.
            attrConfig.packAttrValue(out, value);
         }
      }

      // step through the changed alarm list
      out.writeInt(changedAttrs.size());

      iter = changedAttrs.values().iterator();

      while (iter.hasNext()) {
         RowAttribute alarmAttr = (RowAttribute) iter.next();

         // write the alarm ID and the attribute number.
         out.writeObject(alarmAttr.getRowIdentifier());

         Attribute attr = (alarmAttr).getAttribute();

         // A changed attribute carries its own attribute ID, so it does not depend on the column
         // list.
         out.writeInt(attr.getAttrID());

         // let the attribute config write the object.
         value = objTranslator.translate(attr.getAttrID(), alarmAttr);
         attrConfig.packAttrValue(out, value);
      }

      // step through the removed alarm list
      out.writeInt(removedAlarms.size());

      iter = removedAlarms.values().iterator();

      while (iter.hasNext()) {
         out.writeObject(iter.next());
      }

      if (filteredAlarms != null) {
         // A null filtered alarms map just means there were no filtered alarms yet to pass along.
         // writing 0 for the size looks the same to the receiver,
         // so the NULL condition doesn't need to be sent.
         out.writeInt(filteredAlarms.size());
   
         // step through the filtered alarm list
         iter = filteredAlarms.values().iterator();
         while (iter.hasNext()) {
            out.writeObject(iter.next());
         }
      } else {
         out.writeInt(0);
      }
   }

   /**
    * Read objects, mapping the attributes. the NewAttrMap doesn't get sent, so
    * not all of the data is sent over the wire, just the values in the map. We
    * rebuild the attr map here so we can do the attribute mapping in the client
    * thread again (not in the event thread later by trying to look up model
    * parameters).
    * 
    * @param in
    *           the object input stream to read
    * @throws IOException
    *            when an IO exception occurs
    * @throws ClassNotFoundException
    *            when the class of a serialized object cannot be found
    */
   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException {
      // read in the client attribute map and its ID, then the map of
      // attributes as they got sent
      clientAttrColumnMap = (AttributeColumnMap) in.readObject();
      clientAttrColMapID = in.readInt();
      // sentAll is not sent; a received composite holds all of its new alarms.
      sentAll = true;

      // A count of 0 leaves localAttrColumnMap unset, which happens when the sender had no new
      // alarms.
      int count = in.readInt();

      if (count > 0) {
         localAttrColumnMap = new AttributeColumnMap();

         for (int i = 0; i < count; i++) {
            localAttrColumnMap.add(in.readInt());
         }
      }

      // step through the new alarm list
      count = in.readInt();

      // The subclass supplies the config because attrColumnMap is transient and never arrives with
      // the data.
      AttributeConfig staticAttrConfig = getStaticAttrConfig();
      newAlarms = new LinkedHashMap<Alarm, Alarm>(count);

      for (int i = 0; i < count; i++) {
         Serializable alarmID = (Serializable) in.readObject();

         int attrCount = in.readInt();

         // get the number of attributes when selecting the new alarm
         Alarm alarm = new Alarm(attrCount);
         alarm.setAlarmID(alarmID);

         for (int j = 0; j < attrCount; j++) {
            // 0 is used when no column ID exists for position j, for example when an alarm has
            // more values than the sent column list.
            int attrID = 0;

            if ((localAttrColumnMap != null) && (j < localAttrColumnMap.size())) {
               AttributeColumn column = localAttrColumnMap.get(j);

               attrID = column.getAttrID();
            }

            // read in the object, using the attr map
            alarm.append(staticAttrConfig.unPackAttrValue(in, attrID));
         }

         newAlarms.put(alarm, alarm);
      }

      // step through the changed alarm list
      count = in.readInt();
      changedAttrs = new LinkedHashMap<RowAttribute<?>, RowAttribute<?>>(count);

      for (int i = 0; i < count; i++) {
         Serializable alarmID = (Serializable) in.readObject();
         int attrID = in.readInt();
         Attribute attr = new Attribute(attrID, staticAttrConfig
               .unPackAttrValue(in, attrID));
         RowAttribute alarmAttr = new RowAttribute(alarmID, attr);

         changedAttrs.put(alarmAttr, alarmAttr);
      }

      // step through the removed alarm list
      count = in.readInt();
      removedAlarms = new LinkedHashMap<Serializable, Serializable>(count);

      for (int i = 0; i < count; i++) {
         Serializable alarmID = (Serializable) in.readObject();

         removedAlarms.put(alarmID, alarmID);
      }

      // step through the filtered alarm list
      count = in.readInt();

      // A count of 0 leaves filteredAlarms unset, matching a sender whose map was null or empty.
      if (count > 0) {
         // A zero count filtered alarm list just means there were no filtered alarms yet to pass along.
         // So that is OK.
         filteredAlarms = new LinkedHashMap<Serializable, Serializable>(count);
         for (int i = 0; i < count; i++) {
            Serializable alarmID = (Serializable) in.readObject();
            filteredAlarms.put(alarmID, alarmID);
         }
      }
   }

   /**
    * Get the static attribute config to use in read/write operations. This allows
    * the subclasses to keep this method public and still be in the abstract base
    * class.
    * 
    * @return the static attribute configuration to use in readObject/writeObject
    */
   protected abstract AttributeConfig getStaticAttrConfig();
}
