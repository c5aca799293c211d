/*
 * Stand-in for WizardResultReceiver of the NetBeans Wizard library (org.netbeans.api.wizard), which
 * no reachable registry serves: told how a wizard installed in a container ended.
 */
package org.netbeans.api.wizard;

import java.util.Map;

public interface WizardResultReceiver {

    void finished(Object result);

    void cancelled(Map settings);
}
