/*
 * Email dialog for selected alarms that gives the abstract email dialog its alarm-specific parts:
 * a default field-set XML, resource strings keyed under this class name, the preference and
 * sub-application names, message formatting through AlarmFormatter, and sending through
 * HttpUtils.email. One subject list is shared by every instance. Two static helpers read the
 * global field-set preference to build message text or to find the default field-set name, with no
 * dialog needed.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlarmEmailDialog
    extends JAbstractEmailDialog {

    private static final long serialVersionUID = 1L;
    private static final String packageName = AlarmEmailDialog.class.getName() + ".";
    /**
     * Fallback field-set XML with two sets named from resources: the first lists no fields, and
     * the second lists the model name, severity and title columns.
     */
    private static final String defaultFS = "<alarm-field-sets>" +
                "  <fs n=\"" + ResourceManager.getString(AlarmEmailDialog.packageName + "E-mail") + "\"/>" +
                "  <fs n=\"" + ResourceManager.getString(AlarmEmailDialog.packageName + "Pager") + "\">" +
                "    <f>com.rendato.spectrum.app.util.render.ModelNameColumn</f>" +
                "    <f>com.rendato.spectrum.app.alarm.client.render.AlarmSeverityColumn</f>" +
                "    <f>com.rendato.spectrum.app.alarm.client.render.AlarmTitle</f>" +
                "  </fs>" +
                "</alarm-field-sets>";
    private static final String ALARM_FS_PREF_NAME = "alarm-field-sets";
    private String extraEmailData;

    /**
     * Static and synchronized, so all dialogs share one subject list and concurrent additions do
     * not corrupt it.
     */
    private static List<String> subjectList = Collections.synchronizedList(new ArrayList<String>());

    AlarmEmailDialog(Component parentComp,
                     AlarmButtonRenderContext arc,
                     List selectedIDs) {
        // Leaves sender, recipient, subject, field set, prologue and extra data null and turns
        // both enable flags on.
        this(parentComp, arc, selectedIDs, null, null, null, null, null, true, true, null);
    }

    AlarmEmailDialog(Component parentComp,
                     AlarmButtonRenderContext arc,
                     List selectedIDs,
                     String from,
                     String to,
                     String subject,
                     String fieldSetName,
                     String msgPrologueTag,
                     boolean enableFSSpecified,
                     boolean enableEmailCheckBox,
                     String extraEmailData) {
        super(parentComp,
              arc,
              selectedIDs,
              from,
              to,
              subject,
              fieldSetName,
              msgPrologueTag,
              enableFSSpecified,
              enableEmailCheckBox);
        // Kept for format, which hands it to AlarmFormatter with every message it builds.
        this.extraEmailData = extraEmailData;
    }

    @Override
    protected String getDefaultFieldSetXML() {
        return defaultFS;
    }

    @Override
    protected String getString(String name) {
        String tagstr = packageName + name;
        String s = ResourceManager.getString(tagstr, null);
        // When the lookup returns the full key text unchanged, this returns null instead, so
        // callers can tell a missing resource from a real value.
        return (tagstr.equals(s)) ? null : s;
    }

    @Override
    protected String getFSPrefName() {
        return ALARM_FS_PREF_NAME;
    }

    @Override
    protected String getSubAppName() {
        return "alarm-manager";
    }

    @Override
    protected String format(List fieldNames) throws Throwable {
        // The cast requires renderContext to be an AlarmButtonRenderContext.
        return AlarmFormatter.format((AlarmButtonRenderContext)renderContext,
                                 fieldNames,
                                 selectedIDs,
                                 messagePrologueTag,
                                 extraEmailData);
    }

    @Override
    protected Map getColumnConfigMap(boolean includeNonePref) throws Throwable {
        return AlarmFormatter.getColumnConfigMap(renderContext, includeNonePref, true);
    }

    @Override
    protected List<String> getSubjectList() {
        return subjectList;
    }

    @Override
    protected void send(String fromAddress,
                        String toAddress,
                        String ccAddress,
                        String subject,
                        String body) {
        HttpUtils.email(fromAddress, toAddress, ccAddress, subject, body, true);
    }

    /**
     * Reads the alarm-manager field-set list from the global preference manager; any failure is
     * printed and yields null.
     */
    private static FieldSetList getGlobalFSList() {
        FieldSetList result = null;
        try {
            DefaultApplicationContext context = new DefaultApplicationContext();
            PreferenceManager prefManager = (PreferenceManager)
                ContextFactory.getContextObject("com.rendato.PreferenceManager",
                                                "global",
                                                context);
            result = (FieldSetList)prefManager.getXmlValueObject("alarm-manager",
                                                                 ALARM_FS_PREF_NAME,
                                                                 null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    // These next two routines can be used without a dialog instance
    public static String getMessageText(AlarmButtonRenderContext arc,
                                        List selectedIDs,
                                        String fieldSetName,
                                        String msgPrologueTag,
                                        String extraEmailData) {
        String message = null;
        try {
            // A null list from getGlobalFSList makes the calls below throw into the catch, which
            // returns the alarmFormatError resource text in place of a message.
            FieldSetList globalFSList = getGlobalFSList();
            FieldSet fs = null;
            // find the requested field set
            if (fieldSetName != null) {
                fs = globalFSList.getFieldSet(fieldSetName);
            }
            // get the current field set
            if (fs == null) {
                fs = globalFSList.getCurrentFieldSet();
                // get the first on the list
                if (fs == null) {
                    fs = (FieldSet)globalFSList.get(0);
                }
            }
            message = AlarmFormatter.format(arc,
                                 fs.fieldNameList,
                                 selectedIDs,
                                 msgPrologueTag,
                                 extraEmailData);
        } catch (Throwable e) {
            e.printStackTrace();
            message = ResourceManager.getString(AlarmEmailDialog.class, "alarmFormatError");
        }
        return message;
    }

    // selection is made as first fieldSet if not a current field set
    public static String getDefaultFieldSetName() {
        String fsn = null;
        FieldSetList globalFSList = getGlobalFSList();
        // Unlike getMessageText there is no catch here, so a null preference list throws
        // NullPointerException to the caller.
        if (globalFSList.getCurrentFieldSet() != null) {
            fsn = globalFSList.getCurrentFieldSet().name;
        } else {
            FieldSet fs = (FieldSet)globalFSList.get(0);
            fsn = fs.name;
        }
        return fsn;
    }
}
