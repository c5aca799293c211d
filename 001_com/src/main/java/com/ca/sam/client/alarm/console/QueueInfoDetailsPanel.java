/*
 * Tab panel that shows a details view for the single selected model. update runs only when exactly
 * one model is selected and it differs from previousMH. It maps the model's class and type to a
 * details configuration id and sub-app name through the icon config factory, then looks up the
 * matching data model in the global context and shows it. clone records which sections are
 * expanded so the copy can reopen them once, and clear resets previousMH so the next update
 * reloads.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.details.AbstractInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.ClientModelInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.JDetailsView;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.HashSet;
import java.util.Set;

import org.omg.CORBA.StringHolder;

public class QueueInfoDetailsPanel extends ServiceStatusTabPanel {

	private static final long serialVersionUID = 1L;
	private JDetailsView detailsView;
	private CsModelHandle previousMH = null;
	private IconConfigFactory iconConfigFactory;
	/**
	 * An out-parameter: getDetailsConfigID stores the sub-app name for the configuration in its
	 * value field.
	 */
	private  StringHolder isanRetriever = new StringHolder();
	/**
	 * Names of expanded sections captured by clone; the first model shown applies them and then
	 * sets this to null.
	 */
	private Set<String> expandViewSet;
	private ClientModelInfoViewDataModel clientModelInfoViewDataModel;

	public QueueInfoDetailsPanel(ApplicationContext context, String id) {
		super(context.getSubAppContext("topo"), id, null);

		try {
			// If the lookup fails, the stack trace is printed and the factory stays unset.
			iconConfigFactory = (IconConfigFactory) ContextFactory
					.getContextObject(
							"com.rendato.topo.client.config.iconConfigFactory",
							"global", this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create the details view.
		detailsView = new JDetailsView(this.context);
		detailsView.setServiceStatusTabPanel(this);
		detailsView.setPrintableName("com.rendato.spectrum.app.topo.client.ModelDetailsTab");
		this.add(new JPreferenceScrollPane(detailsView));
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Only the expanded-section names are newly built for the copy; everything else comes from
		// super.clone.
		QueueInfoDetailsPanel newPanel = (QueueInfoDetailsPanel) super.clone();

		JSummaryDetailsPanel detailsPanel = null;
		if (detailsView != null
				&& (detailsPanel = detailsView.getSummaryDetailsPanel()) != null) {
			newPanel.expandViewSet = new HashSet<String>();
			addExpandedViews(detailsPanel, newPanel.expandViewSet);
		}

		return newPanel;
	}

	/**
	 * Walks the sections depth first and adds each expanded one's name to a single flat set. It
	 * descends only into expanded sections whose component is itself a summary-details panel.
	 */
	private void addExpandedViews(JSummaryDetailsPanel detailsPanel,
			Set<String> expandedSet) {

		for (int i = 0; i < detailsPanel.getComponentEntryCount(); i++) {
			if (detailsPanel.getComponentExpanded(i)) {
				expandedSet.add(detailsPanel.getName(i));
				Object component = detailsPanel.getDetailsComponent(i);
				if (component instanceof JSummaryDetailsPanel) {
					addExpandedViews((JSummaryDetailsPanel) component,
							expandedSet);
				}
			}
		}
	}

	/**
	 * Gets the model handle from the renderContext and, when exactly one
	 * model is selected and it differs from the previous one, shows the
	 * details view for that model.
	 * 
	 * @param renderContext
	 */
	public void update(TabRenderContext renderContext) {
		// model handle attribute
		CsModelHandle mh = (CsModelHandle) renderContext
				.getAttrValue(AttributeID.SELECTED_MH);

		// Reselecting the same model, selecting several models, or having no handle leaves the
		// view unchanged.
		if (renderContext.getContextCount() == 1 && mh != null
				&& !mh.equals(previousMH)) {
			this.isEnabled = true;
			// Recorded before loading, so if loading fails the same model is not retried until
			// clear is called.
			previousMH = mh;
			setStatusBorder(previousMH.getModelDomainID(), 1);

			try {
				// Get the model type and class
				Integer mType = (Integer) renderContext
						.getAttrValue(AttributeID.MTYPE_HANDLE);
				Integer mClass = (Integer) renderContext
						.getAttrValue(AttributeID.MODEL_CLASS);
				String configFileID = null;
				// When both values are missing, the view is cleared and the tab disabled only if
				// debug logging is on; otherwise the previous contents stay.
				if (mType == null && mClass == null) {
					if (AbstractInfoViewDataModel.debugOn()) {
						isEnabled = false;
						AbstractInfoViewDataModel
								.log("ERROR we do not have the model type ("
										+ mType + ") or class (" + mClass
										+ ") for model " + mh + " from context ("
										+ renderContext.getClass() + ") :"
										+ renderContext);
						detailsView.clear();
					}
				} else {
					// A missing value defaults to 0 so the lookup can still use the other one.
					if (mType == null) {
						mType = new Integer(0);
					}

					if (mClass == null) {
						mClass = new Integer(0);
					}

					configFileID = iconConfigFactory.getDetailsConfigID(
							mClass.intValue(), mType.intValue(), false,
							isanRetriever);

					// Falls back to the topo sub-app when the factory gives no name.
					String imposedSubAppName = (isanRetriever.value != null ? isanRetriever.value
							: "topo");
					if (AbstractInfoViewDataModel.debugOn()) {
						// The mask prints the type as an unsigned 32-bit hex value, so -1 appears
						// as ffffffff.
						AbstractInfoViewDataModel.log("For model type 0x"
								+ Long.toHexString(mType.longValue()
										& 0x0FFFFFFFFL) + " and model class "
								+ mClass.intValue() + " using config: "
								+ configFileID + " for sub app: "
								+ imposedSubAppName);
					}

					// With no configuration for this class and type, the view is emptied and the
					// tab is disabled.
					if (configFileID != null) {
						String contextName = ClientModelInfoViewDataModel
								.generateContextName(configFileID,
										imposedSubAppName, mh);

						ClientModelInfoViewDataModel dataModel = (ClientModelInfoViewDataModel) ContextFactory
								.getContextObject(contextName, "global",
										context);
						// See if we need to expand the view:
						if (expandViewSet != null) {
							detailsView.setExandedViewSet(expandViewSet);
							expandViewSet = null;
						}
						detailsView.setModel(dataModel);
					} else {
						detailsView.clear();
						isEnabled = false;
					}
				}
			} catch (Exception e) {
				isEnabled = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forgetting previousMH lets the next update reload even the same model, and the border set by
	 * setStatusBorder goes back to normal.
	 */
	public void clear() {
		detailsView.clear();
		previousMH = null;
		this.repaint();
		this.setNormalBorder();
	}

}
