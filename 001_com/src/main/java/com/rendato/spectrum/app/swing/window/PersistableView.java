/*
 * Contract for views that write their state into a JDOM element and restore it from one.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import org.jdom.Element;

public interface PersistableView {
    boolean toXml(Element elem);

    void fromXml(ApplicationContext ctx, Element elem);

}
