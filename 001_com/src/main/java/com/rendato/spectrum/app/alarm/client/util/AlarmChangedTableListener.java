package com.rendato.spectrum.app.alarm.client.util;

import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedMessage;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;

import java.io.Serializable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Used to handle data changes on the client and send alarm change messages.
 * NOTE: The application or window receiving these messages needs to handle
 * reinitializing the alarmTableModel list and context, since the list
 * of filtered alarms get cleared after we got to this point.
 * 
 */
public class AlarmChangedTableListener implements TableModelListener,
   TableModelEventHelperListener {
   protected AttributeTableModel tableModel;
   protected AlarmTabRenderContext context;
   /**
    * One message object is reused for every broadcast; each handler overwrites its fields before
    * sending, so receivers always get the same instance.
    */
   protected SelectedAlarmChangedMessage alarmMessage = new SelectedAlarmChangedMessage();

   public AlarmChangedTableListener(AttributeTableModel tableModel,
                                    AlarmTabRenderContext context) {
      this.tableModel = tableModel;
      this.context = context;
   }

   /**
    * Handle table model data changes. This includes updates, inserts (which
    * shouldn't happen), deletes, and clear all events. Also only process the data
    * when it is added to the table.  We know it is done when the table model row count
    * matches the number of rows we are processing.
    * 
    * @param event the event to process
    */
   @Override
   public void tableChanged(TableModelEvent event) {
      // The source model's current row count goes to the helper along with the event, and the
      // helper decides which callback below runs.
      TableModelEventHelper.tableChanged(event, this,
         ((TableModel) event.getSource()).getRowCount());
   }
   
   @Override
   public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
      // A single cell change is handled as a one-row update, so it produces one message for that
      // row.
      tableRowsUpdated(rowIndex, rowIndex, changedObjectList);
   }

   /**
    * Handle updates of table rows.
    * 
    * @param firstRowIndex the first row that changed
    * @param lastRowIndex the last row that changed
    */
   @Override
   public void tableRowsUpdated(int firstRowIndex, int lastRowIndex,
         Object[] changedObjectList) {
      if (changedObjectList == null) {
         return;
      }

      // Element i of the list is taken to sit at row firstRowIndex + i; lastRowIndex is not
      // consulted.
      int rowIndex = firstRowIndex;

      for (int i = 0; i < changedObjectList.length; i++, rowIndex++) {
         Object obj = changedObjectList[i];
         Object alarmID = null;
         // -1 means no single attribute changed, which is the case when a whole Alarm is passed.
         int attrID = -1;

         if (obj instanceof Alarm) {
            alarmID = ((Alarm) obj).getAlarmID();
         } else if (obj instanceof RowAttribute) {
            alarmID = ((RowAttribute) obj).getRowIdentifier();
            attrID = ((RowAttribute) obj).getAttribute().getAttrID();
         }

         if (alarmID != null) {
            // The context must point at the row before the message is filled, since the message
            // carries the context.
            context.setContext(tableModel, rowIndex);
            alarmMessage.setContext(alarmID, context, attrID);
            WindowBus.broadcast(null, alarmMessage);
         }
      }
   }

   /**
    * Handle insert table rows.  This isn't valid in this context, so just ignore it.
    * 
    * @param firstRowIndex the first row that changed
    * @param lastRowIndex the last row that changed
    */
   @Override
   public void tableRowsInserted(int firstRowIndex, int lastRowIndex,
         Object[] changedObjectList) {

      //just ignore inserts, I don't know when this would happen in this context
   }

   /**
    * Handle cleared and deleted table rows.
    * 
    * @param firstRowIndex the first row that changed
    * @param lastRowIndex the last row that changed
    */
   @Override
   public void tableRowsDeleted(int firstRowIndex, int lastRowIndex,
         Object[] changedObjectList) {
      // A null list broadcasts nothing.
      for (int i = 0; (changedObjectList != null) && (i < changedObjectList.length); i++) {
         Object obj = changedObjectList[i];
         Object alarmID = null;

         if (obj instanceof Alarm) {
            Alarm alarm = (Alarm) obj;
            //ignore filtered alarms, because they weren't showing anyway
            if (!alarm.isFiltered())
               alarmID = alarm.getAlarmID();
         } else if (obj instanceof Serializable) {
            // Any other Serializable object is taken to be the alarm ID itself.
            alarmID = obj;
         }

         if (alarmID != null) {
            alarmMessage.setCleared(alarmID);
            WindowBus.broadcast(null, alarmMessage);
         }
      }
   }

   /**
    * Handle clear all table rows from the client data update.
    */
   @Override
   public void tableDataChanged() {
      // A null row makes the context cover the whole model rather than one row.
      context.setContext(tableModel, null);
      alarmMessage.setAlarmsReinitialized(context);
      WindowBus.broadcast(null, alarmMessage);
   }

   /**
    * Handle structure changed table rows from the client data update.  This is not possible
    * in this context, so just ignore.
    */
   @Override
   public void tableStructureChanged() {
      //just ignore, don't know when this would happen in this context
   }
}
