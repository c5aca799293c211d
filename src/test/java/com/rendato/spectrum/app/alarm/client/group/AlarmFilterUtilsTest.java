/*
 * Checks the static switch in AlarmFilterUtils: before it is turned on, no filter exists; after
 * it, only class 65535 gets one, and that filter passes a row whose 0x12bef value is 3 and rejects
 * 4.
 */
package com.rendato.spectrum.app.alarm.client.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.util.expression.ExpressionNode;

import org.junit.jupiter.api.Test;

/**
 * The service-only alarm filter that AlarmFilterUtils parses with its table parse context.
 */
class AlarmFilterUtilsTest {

    /** An alarm row whose only attribute is 0x12bef. */
    private static TableModelEvaluationContext row(final int modelClassValue) {
        return new TableModelEvaluationContext() {
            @Override
            public Object getAttrValue(int attrID) {
                // Any other attribute reads as null, so the filter can only be deciding on this
                // one.
                return attrID == 0x12bef ? Integer.valueOf(modelClassValue) : null;
            }
        };
    }

    @Test
    void serviceOnlyFilterForServiceClass() throws Exception {
        // Must run before the switch below, since that switch is static and stays on for the rest
        // of the run.
        assertNull(AlarmFilterUtils.getAlarmFilter(65535, null));
        AlarmFilterUtils.enableServiceOnlyOrAllCIFilter(true);
        assertNull(AlarmFilterUtils.getAlarmFilter(5, null));
        ExpressionNode filter = AlarmFilterUtils.getAlarmFilter(65535, null);
        assertEquals(Boolean.TRUE, filter.evaluate(row(3)));
        assertEquals(Boolean.FALSE, filter.evaluate(row(4)));
    }
}
