package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.util.HyperlinkHandler;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsWindow;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

/**
 * Navigates to the model behind a clicked name. It first tries to reveal the model in an open
 * topology view and falls back to the component details window.
 */
public class ModelNameTopologyHyperLinkHandler implements HyperlinkHandler
{
    /**
     * This method is called when the user clicks on the hyperlink. The method provides a mouse point object, which can be used to
     * find the clicked location in the text AppBox.
     * 
     * @param invoker
     *            The component displaying the source. The hyperlink handler may choose to use this for presentation of data.
     * @param context
     *            The render context from which data source was rendered. This may provide additional contextual information, such
     *            as user information, security information, rendering parameters, or other information. You need to cast this
     *            render context object to a specific render context if it is not a known generic render context.
     * @param pt
     *            The mouse position where the hyperlink was activated. The point is specified in component coordinates.
     */
    public void hyperlinkActivated(Component invoker, RenderContext context, Point pt)
    {
		// Start with the requested model handle stored as a traditional attribute
		CsModelHandle mh = (CsModelHandle) context.getAttrValue(AttributeID.MODEL_OBJECT);
		
		// Check for a similar attribute used by primary attribute columns in tables
		if ((mh == null) && (context instanceof TableModelRenderContext))
		{
			TableModelRenderContext tmrc = (TableModelRenderContext) context;
			AttributeTableModel atm = tmrc.getTableModel();
			// In attribute tables, the row's id is the model handle.
			mh = (CsModelHandle) atm.getIdByRowIndex(tmrc.getRowIndex());
		}
		
		// By this point, we should have a model handle
		if (mh != null)
		{
			// Attempt to navigate within the current topology view
			ExpandTopologyPathMessage msg = new ExpandTopologyPathMessage(mh);
			// Only the first reply counts. The fallback runs unless that reply is Boolean true,
			// including when the reply is null or empty.
			List response = WindowBus.broadcast(invoker, msg, true);
			if ((response == null) || (response.size() == 0) || !((Boolean)response.get(0)).booleanValue())
			{
				// Open the typical details window
				ClientApplicationContext appContext = new ClientApplicationContext();
				ViewContext vc = new ViewContext(ComponentDetailsWindow.ATTRIBUTE_NAME, appContext);
				vc.setInitParameter("selectedMH", mh);
				ViewRegistry.openView(vc, false);
			}
		}
    }
}
