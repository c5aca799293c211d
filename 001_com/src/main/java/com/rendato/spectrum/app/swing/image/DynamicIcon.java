/*
 * Supplies a Swing Icon built for a given RenderContext, plus a raw Set of attributes.
 */
package com.rendato.spectrum.app.swing.image;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.Set;

import javax.swing.Icon;

public interface DynamicIcon {
	Icon getIconComponent( RenderContext oCtx );
	Set  getAttributeSet();
}
