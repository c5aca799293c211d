/*
 * Builds the expression filter applied to a model's alarms: an optional service-only filter for
 * model class 65535, joined by AND with a filter taken from a user's alarm filter preference. A
 * static flag switches the service-only filter on for everyone, but a given preference overrides
 * that flag.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPreference;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

public class AlarmFilterUtils {

    private static boolean globalServiceOnlyOrAllCIFilterEnabled = false;
    private static TableModelParseContext parseContext = new TableModelParseContext();

    private static ExpressionNode SERVICE_ONLY_FILTER = null;

    static {
        try {
            String filtStr = "attrInt( 0x12bef ) == 3";
            SERVICE_ONLY_FILTER = ExpressionParser.parse(filtStr, parseContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableServiceOnlyOrAllCIFilter(boolean enabled) {
        globalServiceOnlyOrAllCIFilterEnabled = enabled;
    }

    public static ExpressionNode getAlarmFilter(AbstractAlarmGroupTreeNode alarmNode) {
        // A missing model-class attribute defaults to 5, and with no preference passed only the
        // global flag decides.
        Number modelClass = (Number)alarmNode.getValueByAttrID(AttributeID.MODEL_CLASS);
        return getAlarmFilter((modelClass == null) ? 5 : modelClass.intValue(), null);
    }

    public static ExpressionNode getAlarmFilter(int modelClass, AlarmFilterPreference userFilterPref) {
        ExpressionNode filter = null;
        boolean localServiceOnlyOrAllCIFilterEnabled = globalServiceOnlyOrAllCIFilterEnabled;

        if (userFilterPref != null) {
            // The preference's setting replaces the global flag, even when it is false.
            localServiceOnlyOrAllCIFilterEnabled = userFilterPref.getServiceOnlyOrAllCIFilter();
        }

        if (localServiceOnlyOrAllCIFilterEnabled && (modelClass == 65535)) {
            filter = SERVICE_ONLY_FILTER;
        }

        if (userFilterPref != null) {
            try {
                AttributeFilterParser parser = new AttributeFilterParser(userFilterPref.getFilterString(), null);
                ExpressionNodeAttrFilterExtractor extractor = new ExpressionNodeAttrFilterExtractor(parser, new ClientApplicationContext());
                ExpressionNode alarmFilter = extractor.extract();
                if (alarmFilter != null) {
                    if (filter == null) {
                        filter = alarmFilter;
                    } else {
                        // With both present, for example class 65535 with the flag on plus a
                        // non-empty user filter, the result is service-only AND user filter.
                        filter = parseContext.generateConditionAndNode(filter, alarmFilter);
                    }
                }
            } catch (Throwable e) {
                // Any failure while parsing or extracting the user filter is printed and ignored,
                // leaving whatever service-only filter was already chosen.
                e.printStackTrace();
            }
        }
        return filter;
    }
}
