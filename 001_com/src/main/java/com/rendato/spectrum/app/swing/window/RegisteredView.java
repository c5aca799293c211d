/*
 * Contract for a window-backed view known by a registry name. It holds a view context and an
 * application context, can be displayed, closed or exited, and gives access to window listeners,
 * the close operation, the cursor and the parent window.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowListener;

public interface RegisteredView {
    String getViewRegistryName();

    void setViewContext(ViewContext context);

    ViewContext getViewContext();

    ApplicationContext getApplicationContext();

    void display();

    boolean close();

    boolean exit();

    void addWindowListener(WindowListener l);

    void setDefaultCloseOperation(int operation);

    void setCursor(Cursor cursor);

    Window getParentWindow();
}
