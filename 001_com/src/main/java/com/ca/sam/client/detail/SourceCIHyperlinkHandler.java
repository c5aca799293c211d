/*
 * Handles a click on a source-id link in a table row by expanding the topology to that model, or
 * by opening a component details view for it when nothing on the window bus confirms the
 * expansion.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.util.HyperlinkHandler;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsWindow;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

public class SourceCIHyperlinkHandler implements HyperlinkHandler
{
    /**
     * @see com.rendato.spectrum.app.swing.util.HyperlinkHandler#hyperlinkActivated(java.awt.Component, 
     *                                               com.rendato.spectrum.app.util.render.RenderContext, java.awt.Point)
     */
    public void hyperlinkActivated(Component source, RenderContext context, Point point)
    {
        // get the evaluation context from the render context
        RendererEvaluationContext evalcontext = context.getEvaluationContext();

        // fetch the source CI id in the context
        String sourceCIID = (String) evalcontext.attr(0x55550002);

        if (sourceCIID != null)
        {
            // The id is bare hex, as SecuritySubview stores it in attribute 0x55550002; "5a1"
            // decodes to 0x5a1, that is 1441.
            Long mhInt = Long.decode("0x" + sourceCIID);
            CsModelHandle mh = new CsModelHandle(mhInt.longValue());

            // expand the topology to this source CI
            ExpandTopologyPathMessage msg = new ExpandTopologyPathMessage(mh);
            // The message is broadcast from the clicked component, and only the first response is
            // checked.
            List rsp = WindowBus.broadcast(source, msg, true);
            // No responses, or a first response that is not TRUE, fall back to a details view; a
            // first response must be a Boolean.
            if (rsp == null || rsp.size()==0 || !((Boolean) rsp.get(0)).booleanValue()) {
                ClientApplicationContext appContext = new ClientApplicationContext();
                ViewContext vc =new ViewContext(ComponentDetailsWindow.ATTRIBUTE_NAME,
                appContext);
                // A new client context holds the details view, which receives the handle as its
                // selectedMH parameter.
                vc.setInitParameter("selectedMH",mh); 
                ViewRegistry.openView(vc, false);
            }     
        }
    }
}
