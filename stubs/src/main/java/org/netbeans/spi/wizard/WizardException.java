/*
 * Stand-in for WizardException of the NetBeans Wizard library (org.netbeans.spi.wizard), which no
 * reachable registry serves: thrown by a result producer whose finish fails; the wizard shows the
 * message and stays open.
 */
package org.netbeans.spi.wizard;

public class WizardException extends Exception {

    private static final long serialVersionUID = 1L;

    public WizardException(String message) {
        super(message);
    }
}
