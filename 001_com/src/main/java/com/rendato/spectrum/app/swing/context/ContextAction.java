/*
 * Extends Swing Action with a setter that hands the action a RenderContext.
 */
package com.rendato.spectrum.app.swing.context;

import com.rendato.spectrum.app.util.render.RenderContext;

import javax.swing.Action;

public interface ContextAction extends Action {
	public void setContext( RenderContext oCtx );
}
