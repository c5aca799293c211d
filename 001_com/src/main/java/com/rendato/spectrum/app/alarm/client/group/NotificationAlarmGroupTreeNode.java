/*
 * Announces newly inserted alarms as they arrive in an alarm group's table.
 * NotificationSeverityCounter tallies new alarms by severity during each row insertion. It then
 * reads the "alarm-manager" preferences through the shared prefManager to decide three things:
 * whether to speak a sentence built from audio clips, whether to beep, and whether to show a
 * popup. The popup describes the last inserted alarm. Its link, handled by AlarmHyperlinkHandler,
 * closes the dialog and broadcasts a context change on the WindowBus.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.preferences.CheckBoxGroupPref;
import com.rendato.spectrum.app.client.preferences.DesktopAlertPreference;
import com.rendato.spectrum.app.sound.AudioPlayer;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.window.NotificationDialog;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TableModelListener;

public abstract class NotificationAlarmGroupTreeNode extends	AbstractAlarmGroupTreeNode implements TableModelListener {
	
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Severity codes compared against the alarm's SEVERITY attribute; NORMAL is never counted and
	 * gets no icon, so normal alarms trigger no sound, beep or popup.
	 */
	private static final int UNKNOWN	= 5;
	private static final int DOWN	= 4;
	private static final int CRITICAL	= 3;
	private static final int MAJOR	= 2;
	private static final int MINOR	= 1;
	private static final int NORMAL		= 0;
	
	
	/**
	 * Both keys are read under the "alarm-manager" group of the preference manager.
	 */
	public static final String POPUP_ALERT_PREF = "alert";
	public static final String SOUND_PREF = "alarm-sounds";
	
	/**
	 * Checkbox names inside the SOUND_PREF group; an unchecked name silences that severity's
	 * spoken announcement.
	 */
	private static final String UNKNOWN_ALARM_SOUND = "unknown";
	private static final String DOWN_ALARM_SOUND = "down";
	private static final String CRITIAL_ALARM_SOUND = "critical";
	private static final String MAJOR_ALARM_SOUND = "major";
	private static final String MINOR_ALARM_SOUND = "minor";
	
	
	private static final String IMG_DIR = "com/rendato/spectrum/app/alarm/images/";
	private static final Icon UNKNOWN_ICON  = ImageMap.getImage(IMG_DIR + "grayAlarm.png");
	private static final Icon DOWN_ICON = ImageMap.getImage(IMG_DIR + "burgundyAlarm.png");
	private static final Icon CRITICAL_ICON = ImageMap.getImage(IMG_DIR + "redAlarm.png");
	private static final Icon MAJOR_ICON = ImageMap.getImage(IMG_DIR + "orangeAlarm.png");
	private static final Icon MINOR_ICON = ImageMap.getImage(IMG_DIR + "yellowAlarm.png");
	
	private static final String SOUND_DIR = "com/rendato/spectrum/app/alarm/sounds/";
	/**
	 * Longer model names and descriptions are cut to their first 37 characters plus "...", so a
	 * 50-character description shows 37 characters followed by the ellipsis.
	 */
	private static final int MAX_CHARS = 37;
	
	/**
	 * Stays null when there is no table model, when the lookup throws, or in a copy; every use
	 * checks for null first.
	 */
	private transient PreferenceManager prefManager;
	
	
	/**
	 * Closes the notification when its link is clicked and points the alarm context at the clicked
	 * alarm.
	 */
	private static class AlarmHyperlinkHandler implements javax.swing.event.HyperlinkListener {
		
		private Object alarmID = null;
		private CsModelHandle modelHandle = null;
		private NotificationDialog notifyDialog = null;
		
		public AlarmHyperlinkHandler(NotificationDialog notifyDialog) {
			this.notifyDialog = notifyDialog;
		}
		
		public AlarmHyperlinkHandler(Object alarmID, CsModelHandle mh, NotificationDialog notifyDialog) {
			this.alarmID = alarmID;
			this.modelHandle = mh;
			this.notifyDialog = notifyDialog;
		}
		
		public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				notifyDialog.dispose();
				
				// Only the three-argument constructor sets both ids; a handler built with the
				// one-argument constructor always takes the else branch.
				if (alarmID != null && modelHandle != null) {
						// set alarm ID for the Alarm Manager
						WindowBus.broadcast(null, new ChangeContextMessage(
								"alarm", alarmID));
						ViewRegistry.focusMainWindow();
				}
				else {
					WindowBus.broadcast(null, new ChangeContextMessage("alarm", "0@0x0"));
				}				
			}
		}
	}//End class AlarmHyperlinkHandler
	
	/**
	 * @param attrColumnMap the attribute column map containing attribute IDs from the model alarm
	 * and indexes into the alarm attribute array.
	 * @param alarmTM the alarm attribute table model that this tree node
	 * will reflect the contents of.
	 */
	public NotificationAlarmGroupTreeNode(Object identifier, AttributeTableModel alarmTM,
			AttributeColumnMap attrColumnMap, MappedTreeModel mappedTreeModel)
	{
		super(identifier, alarmTM, attrColumnMap, mappedTreeModel);
		
		// The lookup needs the table model's render context; any Throwable is printed and
		// swallowed, leaving prefManager null, which turns off sounds and falls back to default
		// alert settings.
		if (alarmTM != null) {
			try {
				this.prefManager = 
					(PreferenceManager)ContextFactory.getContextObject(
							"com.rendato.PreferenceManager", "global",
							alarmTM.getRenderContext().getApplicationContext());
			}
			catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	
	/**
     * Copy constructor.
     */
    protected NotificationAlarmGroupTreeNode(NotificationAlarmGroupTreeNode node)
    {
        // prefManager is not assigned here, so a copy behaves as if no preference manager were
        // found.
        super(node);
    }
	
	protected SeverityCounter createSeverityCounter()
	{
		return new NotificationSeverityCounter(this);
	}
	
	/**
	 * Extends the base severity counting with per-insertion tallies of new alarms, which drive
	 * sound, beep and popup.
	 */
	class NotificationSeverityCounter extends SeverityCounter {

		/**
		 * Scratch buffer for getAlarmCounts; each severity adds at most four clips, so the five
		 * severities fill at most 20 of the 25 slots.
		 */
		private String[] clips = new String[25];
		private DesktopAlertPreference defaultAlertPref = new DesktopAlertPreference();
		
		private int newUnknownCount = 0;
	    private int newDownCount = 0;
		private int newCriticalCount = 0;
		private int newMajorCount = 0;
		private int newMinorCount = 0;
		
		public NotificationSeverityCounter(AbstractAlarmGroupTreeNode treeTableNode) {
			super(treeTableNode);
		}
		
		public void tableRowsInserted(int firstRowIndex, int lastRowIndex,
				Object[] changedObjectList)
		{
			// The tallies are zeroed before the superclass call, so only increments
			// adjustSeverityCounter makes during this insertion are counted.
			newDownCount = 0;
			newCriticalCount = 0;		
			newMajorCount = 0;
			newMinorCount = 0;
			newUnknownCount = 0;
			
			super.tableRowsInserted(firstRowIndex, lastRowIndex, changedObjectList);
			
			// The total is taken before adjustAlarmCount zeroes unchecked severities, so beep and
			// popup still react to alarms whose sound is turned off.
			int totalAlarms = newDownCount + newCriticalCount + newMajorCount + newMinorCount + newUnknownCount;
			
			CheckBoxGroupPref soundPref = null;
			if (NotificationAlarmGroupTreeNode.this.prefManager!=null) {
				soundPref = (CheckBoxGroupPref)NotificationAlarmGroupTreeNode.this.prefManager.getXmlValueObject(
						"alarm-manager", SOUND_PREF, null);
				// If the sound preference is absent, the tallies stay untouched and no clips are
				// played.
				adjustAlarmCount(soundPref);
			}
			
			//For sound notificaiton
			if(null != soundPref)
			{
				int audioAlarmCount = newDownCount + newCriticalCount 
				+ newMajorCount + newMinorCount + newUnknownCount;
		
				if(audioAlarmCount > 0)
				{
					String[] playClips = getAlarmCounts(newDownCount, newCriticalCount, 
							newMajorCount, newMinorCount, newUnknownCount);
					AudioPlayer.playClips(playClips, LocaleManager.getApplicationLocale());
				}
			}
			
			// Without a preference manager the default DesktopAlertPreference decides beep and
			// popup.
			DesktopAlertPreference alertPref = defaultAlertPref;
			if (NotificationAlarmGroupTreeNode.this.prefManager!=null) {
				alertPref = (DesktopAlertPreference)NotificationAlarmGroupTreeNode.this.prefManager.getXmlValueObject(
						"alarm-manager", POPUP_ALERT_PREF, defaultAlertPref);
			}
			
			//beep alert
			if(totalAlarms > 0 && alertPref.getBeepAlert())
			{
				Toolkit.getDefaultToolkit().beep();
			}
			
			//popup alert code
			if(totalAlarms > 0 && alertPref.getShowAlert())
			{
				// Only the last object in the inserted batch is described in the popup, even when
				// several alarms arrived.
				Alarm alarm = (Alarm)changedObjectList[changedObjectList.length -1];
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("<html>");
				buffer.append("<a href=''>");
				String modelName = (String)alarm.getValueByAttrID(AttributeID.MODEL_NAME);
				if(modelName.length() > MAX_CHARS)
				{
					buffer.append(modelName.substring(0, MAX_CHARS) + "...");
				}
				else
				{
					buffer.append(modelName);
				}
				buffer.append("</a><br>");
				// An empty or missing type writes a non-breaking space instead, so the popup keeps
				// its three-line layout.
				Object type = alarm.getValueByAttrID(AttributeID.MTYPE_NAME);
				if(type != null && ((String)type).length()>0)
				{
					buffer.append(type);
					buffer.append("<br>");
				}
				else
				{
					buffer.append("&nbsp;");
					buffer.append("<br>");
				}
				
				String alarmTitle = (String)alarm.getValueByAttrID(AlarmAttrID.DESCRIPTION);
				if(alarmTitle.length() > MAX_CHARS)
				{
					buffer.append(alarmTitle.substring(0, MAX_CHARS) + "...");
				}
				else
				{
					buffer.append(alarmTitle);
				}
				buffer.append("</html>");

				Icon icon = null;
				
				// The severity value is unboxed here; NORMAL or any code outside 1 to 5 leaves the
				// icon null.
				Integer sevInt = (Integer)alarm.getValueByAttrID(AlarmAttrID.SEVERITY);
				int severity = (int)sevInt;
				if(severity == MINOR)
				{
					icon = MINOR_ICON;
				}
				else if(severity == MAJOR)
				{
					icon = MAJOR_ICON;
				}
				else if(severity == CRITICAL)
				{
					icon = CRITICAL_ICON;
				}
				else if(severity == DOWN)
				{
					icon = DOWN_ICON;
				}
				else if(severity == UNKNOWN)
				{
					icon = UNKNOWN_ICON;
				}
				
				//Create alarm notification popup
				NotificationDialog notifyDialog = new NotificationDialog(ResourceManager.getString(NotificationAlarmGroupTreeNode.class,"newAlarm"),
						ClientAppBase.getAppImage().getImage(), buffer.toString(), icon, NotificationAlarmGroupTreeNode.this.prefManager);
				
				notifyDialog.setTransparency(alertPref.getTransparency());
				notifyDialog.setDuration(alertPref.getDuration());
				// The handler keeps the alarm's id and its domain/model handle, so a click can
				// switch the context to this alarm.
				notifyDialog.setHyperlinkHandler(new AlarmHyperlinkHandler(alarm.getAlarmID(), 
				        new CsModelHandle(alarm.getDomainID(), alarm.getModelID()), 
				        notifyDialog));
				
				notifyDialog.show();
			}
		}
		
		/**
		 * Each positive adjustment with a non-null severity adds exactly one to a tally, whatever
		 * its size: an adjustment of 3 for MAJOR still raises newMajorCount by 1. Removals and
		 * adjustments of zero are ignored.
		 */
		protected void adjustSeverityCounter(Integer severity, int adjustment)
		{
			super.adjustSeverityCounter(severity, adjustment);
			
			//Only keep track of new alarms coming in.
			if(adjustment > 0 && severity != null)
			{
				if(severity == MINOR)
				{
					newMinorCount++;
				}
				if(severity == MAJOR)
				{
					newMajorCount++;
				}
				
				if(severity == CRITICAL)
				{
					newCriticalCount++;
				}
				
				if(severity == DOWN)
				{
					newDownCount++;
				}
				if(severity == UNKNOWN)
				{
					newUnknownCount++;
				}
			}
		}
		
		
		
		/**
		 * Builds a spoken sentence in the fixed order down, critical, major, minor, unknown. For
		 * example, down=2 and minor=1 yield there_are, two, new, down_alarms, and, one, new,
		 * min_alarm, which is 8 clips.
		 */
		private String[] getAlarmCounts(int downCount, int critCount, int majorCount,
				int minorCount, int unknCount)
		{
			boolean firstCount = true;
			int index = 0;	
			if(downCount > 0)
			{
				index= addClips(firstCount, index, downCount, 
						"down_alarm.au", "down_alarms.au");
				if(firstCount)firstCount = false;
			}
			
			if(critCount > 0)
			{
				index= addClips(firstCount, index, critCount, 
						"crit_alarm.au", "crit_alarms.au");
				if(firstCount)firstCount = false;
			}
			
			if(majorCount > 0)
			{
				index= addClips(firstCount, index, majorCount, 
						"maj_alarm.au", "maj_alarms.au");
				if(firstCount)firstCount = false;
			}
			
			if(minorCount > 0)
			{
				index= addClips(firstCount, index, minorCount, 
						"min_alarm.au", "min_alarms.au");
				if(firstCount)firstCount = false;
			}
			
			if(unknCount > 0)
			{
				index= addClips(firstCount, index, unknCount, 
						"unkn_alarm.au", "unkn_alarms.au");
				if(firstCount)firstCount = false;
			}
			
			// Copies only the filled part of the shared buffer, so leftovers from earlier, longer
			// sentences are never returned.
			String[] retClips = new String[index];
			for(int i = 0; i < index; i++)
			{
				retClips[i] = clips[i];
			}
			return retClips;
		}
		
		/**
		 * Writes the phrase for one severity starting at iIndex and returns the next free index.
		 * The first phrase opens with "there are"/"there is one", and later phrases start with
		 * "and".
		 */
		private int addClips(boolean bFirst, int iIndex, int alarmCount, 
				String singClip, String plurClip)
		{
			if(bFirst)
			{
				if(alarmCount > 1)
				{
					clips[iIndex++] = SOUND_DIR + "there_are.au";
					clips[iIndex++] = getCountValue(alarmCount);
					clips[iIndex++] = SOUND_DIR + "new.au";
					clips[iIndex++] = SOUND_DIR + plurClip;
				}
				else
				{
					clips[iIndex++] = SOUND_DIR + "there_is_one.au";
					clips[iIndex++] = SOUND_DIR + "new.au";
					clips[iIndex++] = SOUND_DIR + singClip;
				}
			}
			else
			{
				clips[iIndex++] = SOUND_DIR + "and.au";
				
				if(alarmCount > 1)
				{
					clips[iIndex++] = getCountValue(alarmCount);
					clips[iIndex++] = SOUND_DIR + "new.au";
					clips[iIndex++] = SOUND_DIR + plurClip;
				}
				else
				{
					clips[iIndex++] = SOUND_DIR + "one.au";
					clips[iIndex++] = SOUND_DIR + "new.au";
					clips[iIndex++] = SOUND_DIR + singClip;
				}
			}
			return iIndex;
		}
		
		/**
		 * Maps counts 1 to 5 to their number clip; every count above five uses a single "more than
		 * five" clip.
		 */
		private String getCountValue(int count)
		{
			String countStr;
			
			if(count == 1)
			{
				countStr = SOUND_DIR + "one.au";
			}
			else if(count == 2)
			{
				countStr = SOUND_DIR + "two.au";
			}
			else if(count == 3)
			{
				countStr = SOUND_DIR + "three.au";
			}
			else if(count == 4)
			{
				countStr = SOUND_DIR + "four.au";
			}
			else if(count == 5)
			{
				countStr = SOUND_DIR + "five.au";
			}
			else
			{
				countStr = SOUND_DIR + "more_than_five.au";
			}
			return countStr;
		}
		
		/**
		 * Zeroes the tally of each severity whose sound checkbox is unchecked, so the announcement
		 * covers only the selected severities.
		 */
		private void adjustAlarmCount(CheckBoxGroupPref soundPref)
		{
			
			if(soundPref != null)
			{
				if(!soundPref.isChecked(DOWN_ALARM_SOUND))
				{
					newDownCount = 0;
				}
				
				if(!soundPref.isChecked(CRITIAL_ALARM_SOUND))
				{
					newCriticalCount = 0;
				}
				
				if(!soundPref.isChecked(MAJOR_ALARM_SOUND))
				{
					newMajorCount = 0;
				}
				
				if(!soundPref.isChecked(MINOR_ALARM_SOUND))
				{
					newMinorCount = 0;
				}
				
				if(!soundPref.isChecked(UNKNOWN_ALARM_SOUND))
				{
					newUnknownCount = 0;
				}
			}
		}

	}
}
