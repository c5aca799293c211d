/*
 * Provides a toolbar button whose action opens an e-mail dialog, built by the subclass's
 * createEmailDialog(), for the IDs last passed to setSelectedIDs(). The action starts disabled,
 * and setSelectedIDs() turns it on only for a non-null, non-empty list.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.LocaleManager;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Toolbar button that opens an e-mail dialog for the selected IDs.
 * Subclasses create the dialog.
 */
abstract public class AbstractEmailToolBarButton extends JToolBarButton {
	private static final long serialVersionUID = 1L;
	public static String ACTION_COMMAND = "email";

	/**
	 * The prefix is the full class name plus a dot, so the label and tooltip tags become that name
	 * followed by "email" and "email_tooltip".
	 */
	private static String packageName = AbstractEmailToolBarButton.class
			.getName()
			+ ".";

	private static Icon EMAIL_ICON = MenuConfigFactory
			.getToolBarIcon("com/rendato/spectrum/app/images/Mail.png");
	private static Icon EMAIL_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/MailRollover.png");
	private static Icon EMAIL_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/MailDisabled.png");

	protected List selectedIDs;
	protected RenderContext renderContext;

	/**
	 * Constructor
	 */
	public AbstractEmailToolBarButton(RenderContext renderContext) {
		super(packageName + "email", EMAIL_ICON, EMAIL_ROLLOVER_ICON,
				EMAIL_DISABLED_ICON, packageName + "email_tooltip", LocaleManager
						.getApplicationLocale());
        this.renderContext = renderContext;
		Action action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ev) {
				// Repeats the non-empty check so a click never builds a dialog without IDs.
				if (selectedIDs != null && selectedIDs.size() > 0) {
									JAbstractEmailDialog d = createEmailDialog();
									d.setVisible(true);
  
				}
			}
		};
		action.setEnabled(false);
		action.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND);
		// The action copies the icon and tooltip the super constructor already resolved, so
		// setAction keeps them.
		action.putValue(Action.SMALL_ICON, getIcon());
		action
				.putValue(Action.LONG_DESCRIPTION, getToolTipText());
		action.putValue(Action.SHORT_DESCRIPTION,
				getToolTipText());
		setAction(action);

		// setAction takes the button text from the action, which has no name, so the menu text is
		// set again.
		this.setText(getMenuText());
	}
	abstract protected JAbstractEmailDialog createEmailDialog();
	public void setSelectedIDs(List selectedIDs) {
		this.selectedIDs = selectedIDs;
		if (selectedIDs != null && selectedIDs.size() != 0) {
			getAction().setEnabled(true);
		} else {
			getAction().setEnabled(false);
		}
	}
}
