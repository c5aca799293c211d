/*
 * Menu and context-menu action that opens the event console window. Its constructor takes the menu
 * label and tooltip from resources. When the action fires, it finds the window that holds the
 * event source, shows a wait cursor, and builds an EventMainFrame there. That frame asks for a
 * domain, lays itself out and shows itself, all within its constructor.
 */
package com.ca.sam.client.event.dialog;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Menu actions
 *
 */
public class EventDialogAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructs the action for the menu item
         */
        public EventDialogAction() {
                // Resource keys are looked up against this class, so the label and tooltip must be
                // defined for EventDialogAction.
                putValue(Action.NAME, ResourceManager.getString(this.getClass(),"eventTitle"));
                putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(this.getClass(),"eventTitle_tooltip"));
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
                ClientApplicationContext appContext = new ClientApplicationContext();
                // The event source must be a Component, or the cast fails. The wait cursor is set
                // on the enclosing window.
                Component parent = WindowUtils.windowForComponent((Component)e.getSource());
                parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                	// The new frame is not stored, because its constructor shows it and it closes
                	// itself through exit(). The arguments run without a render context, lock
                	// manager, locker or parent handle.
                	new EventMainFrame( parent, appContext, LocaleManager.getApplicationLocale(), true, null, null, null, null);
				} catch(Exception e1){
					// The exception is logged and not rethrown, so the cursor reset below still
					// runs.
					ErrorLog.logExceptionWithStack(e1);
				}
                parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        /* (non-Javadoc)
         * @see java.lang.Object#clone()
         */
        public Object clone() {
                // Builds a new action through the constructor instead of copying this one, so
                // values put on this instance later are not carried over.
                return new EventDialogAction();
        }

        /* (non-Javadoc)
         * @see com.rendato.spectrum.app.swing.window.menu.ContextMenuAction#getAttrList()
         */
        public List<Integer> getAttrList() {
                // A one-element immutable list that holds only the MODEL_CLASS attribute ID.
                return Collections.singletonList(new Integer(AttributeID.MODEL_CLASS));
        }
        

        /* (non-Javadoc)
         * @see com.rendato.spectrum.app.swing.window.menu.ContextMenuAction#supportsMultipleContexts()
         */
        public boolean supportsMultipleContexts () {
            // setContext ignores any context it is given, so the action behaves the same for one
            // selection or for many.
            return true;
        }

        /* (non-Javadoc)
         * @see com.rendato.spectrum.app.swing.window.menu.ContextMenuAction#setContext(com.rendato.spectrum.app.util.render.RenderContext)
         */
        public void setContext(RenderContext context) {
            
        }
}
