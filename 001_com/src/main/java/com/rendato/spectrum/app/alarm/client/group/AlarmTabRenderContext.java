package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.ServicePriority;

import java.util.List;

/**
 * This specialized version of context is used for Alarm Name, Note and AdditionalText
 * to handle the display of the Cleared state.
 */
public class AlarmTabRenderContext extends TabRenderContext implements
		AlarmContext {

	/**
	 * Key under which the container service model handle is stored in the "session" scope of the
	 * application context.
	 */
	public static final String CONTAINER_SERVICE_ID = "alarm.CONTAINER_SERVICE_ID";
	
	private static final String ALARM_CLEARED = "com.rendato.spectrum.app.alarm.client.group.alarmCleared";

    /** Attribute values for current selection. */
    protected AttributeTableModel currentModel;

	/**
	 * First model of type 65533 found at construction. It stays null when none exists or the
	 * lookup throws, and then the attribute 76374 substitution in getAttrValue never applies.
	 */
	private CsModelHandle unmanagedMH = null;
	ModelRepository modelRep = null;
	
	/**
	 * Constructs a AlarmTabRenderContext instance for the specified
	 * application context and current context.
	 * 
	 * @param appContext
	 * @param srcRndrContext
	 */
	public AlarmTabRenderContext(final ApplicationContext appContext,
			final RenderContext srcRndrContext) {
		super(null, appContext, srcRndrContext);
		unmanagedMH = null;

		// Any failure reaching the repository is ignored, so construction always succeeds, with
		// unmanagedMH left null.
		try {
			modelRep = (ModelRepository) appContext.getObject(
					"com.rendato.topo.ModelRepository", "global");
			List<List<CsModelHandle>> mhList = null;

			mhList = modelRep.getModelsOfTypes(new int[] { 65533 }, null);
			// Only the first handle of the first result list is kept. Empty lists leave
			// unmanagedMH null.
			if (mhList.size() > 0) {
				List<CsModelHandle> l = mhList.get(0);

				if (l.size() > 0) {
					unmanagedMH = l.get(0);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Constructs a AlarmTabRenderContext instance for the specified evaluation
	 * context, application context and current context.
	 * 
	 * @param evalContext
	 * @param appContext
	 * @param srcRndrContext
	 */
	public AlarmTabRenderContext(final RendererEvaluationContext evalContext,
			final ApplicationContext appContext,
			final RenderContext srcRndrContext) {
		super(evalContext, appContext, srcRndrContext);
		unmanagedMH = null;

		// Same lookup as the other constructor. Every sub-context built by getSubContext repeats
		// it.
		try {
			modelRep = (ModelRepository) appContext.getObject(
					"com.rendato.topo.ModelRepository", "global");
			List<List<CsModelHandle>> mhList = null;

			mhList = modelRep.getModelsOfTypes(new int[] { 65533 }, null);
			if (mhList.size() > 0) {
				List<CsModelHandle> l = mhList.get(0);

				if (l.size() > 0) {
					unmanagedMH = l.get(0);
				}
			}
		} catch (Exception e) {
		}
	}

    /**
     * @see com.rendato.spectrum.app.util.render.RenderContext#setAttrValue(java.lang.Object, int)
     */
    @Override
    public void setAttrValue(Object attr_value, int attr_id) {
        List<Object> selected_id_list = getContextList();

        // Writes only when exactly one alarm is selected and its id is still in the model.
        // Otherwise the value is dropped without notice.
        if (getContextCount() == 1 && currentModel != null) {
            int selected_row_index =
                ((AbstractAttributeTableModel) currentModel).getRowById(selected_id_list.get(0));

            if (selected_row_index >= 0) {
                currentModel.setValueByAttrID(attr_value,
                                              selected_row_index,
                                              attr_id);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAttrValue(int attr_id) {
        Object attribute_value = null;

        // Null unless exactly one alarm is in context.
        if (getContextCount() == 1) {
            attribute_value = getAttrValue(getContextList().get(0), attr_id);
        }

        return attribute_value;
    }

    private CsModelHandle getContainerServiceMH() {
        return ((CsModelHandle) getApplicationContext().getObject(CONTAINER_SERVICE_ID, "session"));
	}

    /**
     * @see com.rendato.spectrum.app.util.render.RenderContext#getAttrValue(java.lang.Object, int)
     */
    @Override
    protected Object getAttrValue(Object current_context, int attr_id) {
        Object attribute_value = null;

        // Null when there is no model, no context id, or the id has no row (-1).
        if (currentModel != null && current_context != null) {
            Object alarm_id = current_context;
            final int selected_row_index =
                ((AbstractAttributeTableModel) currentModel).getRowById(alarm_id);

            if (selected_row_index != -1) {
                // Some requested ids are answered from a different column of the same row. The
                // container service case ignores the row and reads the session value.
                switch (attr_id) {
                case AttributeID.ALERTED_CI_CLASS: // Get Alarm Name for Note tab.
                    attribute_value = currentModel.getValueByAttrID(selected_row_index, AttributeID.MODEL_CLASS);
                    break;

                case AttributeID.DEVICE_MH: // Get cause for Note tab.
                    attribute_value = currentModel.getValueByAttrID(selected_row_index, AttributeID.SIGNIFICANT_MH);
                    break;

                case AttributeID.SELECTED_MH: // Get trap cause for Note tab.
                    attribute_value = currentModel.getValueByAttrID(selected_row_index, AttributeID.MODEL_OBJECT);
                    break;

				case AttributeID.CONTAINER_SERVICE: // container service
					attribute_value = getContainerServiceMH();
                    break;

				// When the row's handle equals unmanagedMH, it is replaced by a handle built from
				// the first ServicePriority in 76045 with a positive LoFiCIID. If none qualifies,
				// the unmanaged handle itself is returned.
				case AttributeID.SIGNIFICANT_MH:
					CsModelHandle  mh = (CsModelHandle) currentModel.getValueByAttrID(selected_row_index, AttributeID.SIGNIFICANT_MH);

                    if (mh == null)
                    	attribute_value = currentModel.getValueByAttrID(selected_row_index, attr_id);
                    else if (mh.equals(unmanagedMH)) {
                    	List<ServicePriority> pList = (List<ServicePriority>) currentModel.getValueByAttrID(selected_row_index, AlarmAttrID.PRIORITY);

                    	CsModelHandle  newMH = null;
                    	if (pList != null) {
                    		for (ServicePriority sp : pList) {
                    			if (sp.getLoFiCIID() > 0) {
                    				newMH = new CsModelHandle(sp.getLoFiCIID());
                    				mh = newMH;
                    				break;
                    			}
                    		}
                    	}
                    }

                    if (mh != null)
                    	attribute_value = mh;
                    break;


                default:
                    attribute_value = currentModel.getValueByAttrID(selected_row_index, attr_id);

                    // The 76045 priority list becomes the normalized priority of the chosen entry,
                    // and 75630853 becomes its raw int priority.
                    if (attr_id == AlarmAttrID.PRIORITY)
                    	attribute_value = getContextAlarmPriority(attribute_value);
                    else if (attr_id == AlarmAttrID.PRIORITY_VALUE)
                    	attribute_value = getContextAlarmPriorityValue(attribute_value);
                    break;
                }
            }
        }

        return attribute_value;
    }

    /**
     * Get priority for Icon color for this context
     *
     * @param value
     * @return normalized Priority
     */
    public Object getContextAlarmPriority(Object value) {
    	// A null or non-list value gives priority 0 before normalization.
    	ServicePriority p = getContextServicePriority(value);
    	int priority = 0;
    	if (p != null) priority = p.getPriority();
        return ServicePriority.normalizePriority(priority);
    }

    /**
     * Get priority for this context
     *
     * @param value
     * @return Priority
     */
    public Object getContextAlarmPriorityValue(Object value) {
    	// A null or non-list value gives 0.
    	ServicePriority p = getContextServicePriority(value);
    	int priority = 0;
    	if (p != null) priority = p.getPriority();
        return priority;
    }

    /**
     * A match on the session container service wins wherever it appears in the list. Otherwise the
     * first entry with the highest priority above 0 wins, e.g. priorities [3,5,5] pick the first
     * 5. Returns null for a non-list, an empty list, or all priorities <= 0 with no match.
     */
    public ServicePriority getContextServicePriority(Object value) {
    	ServicePriority servicePriority = null;

        if (value instanceof List) {
            List<ServicePriority> pList = (List<ServicePriority>) value;

            // retrieve the service for the current context
            final CsModelHandle serviceMH = getContainerServiceMH();

            int priority = 0;
            for (int i = 0; i < pList.size(); i++) {
                ServicePriority p = pList.get(i);

                // if the service is our current context
                // set the priority
                if (serviceMH != null && (serviceMH.getModelHandle() == p.getServiceCIID())) {
                	servicePriority = p;
                	break;
                }

                //otherwise if it's the highest for the moment set it anyway
                if (p.getPriority() > priority) {
                	priority = p.getPriority();
                	servicePriority = p;
                }
            }
        }
        return servicePriority;
    }


    /**
     * Returns the render context for the item at index context_index.
     * 
     * @see com.rendato.spectrum.app.util.render.RenderContext#getSubContext(int)
     */
    @Override
    public RenderContext getSubContext(int context_index) {
        // With one or no selected alarms, or an index out of range, this context itself is
        // returned.
        RenderContext render_context = this;

        if (currentModel != null
            && getContextCount() > 1
            && context_index < getContextCount() && context_index >= 0) {

            AlarmTabRenderContext alarm_tab_render_context = new AlarmTabRenderContext(getEvaluationContext(), getApplicationContext(), getSourceRenderContext());
            // If the id has no row this is -1, and setContext skips it, leaving the sub-context
            // empty.
            int selected_row_index =
                ((AbstractAttributeTableModel) currentModel).getRowById(getContextList().get(context_index));

            alarm_tab_render_context.setContext(currentModel,
                                                selected_row_index);
            render_context = alarm_tab_render_context;
        }

        return render_context;
    }

    /**
     * Returns true if and only if a single alarm is selected (for editing table cell value).
     *
     * @see com.rendato.spectrum.app.util.render.RenderContext#isEditable(int)
     */
    @Override
    public boolean isEditable(int attr_id) {
        boolean is_editable = false;

        // Editable only with exactly one selected alarm that has a row in the model.
        if (getContextCount() == 1 && currentModel != null) {
        	List selected_id_list = getContextList();
            int selected_row_index =
                ((AbstractAttributeTableModel) currentModel).getRowById(selected_id_list.get(0));

            if (selected_row_index >= 0) {
                is_editable =
                    currentModel.isEditable(selected_row_index, attr_id);
            }
        }

        return is_editable;
    }

    /**
     * Sets the current context to the alarm whose ID is alarmID.
     * 
     * 
     * @param alarmID
     *            the alarm ID.
     */
    public void setContext(final Object alarmID) {
        // Replaces the selection with one id, or empties it for null. currentModel is left
        // unchanged.
        List list = getContextList();
        list.clear();

        if (alarmID != null) {
            list.add(alarmID);
        }
    }

    /**
     * Sets the current context to the single alarm at the selected row index in
     * the given attribute table model.
     * 
     * @param new_context
     * @param selected_row_index
     */
    public void setContext(final AttributeTableModel new_context,
                           final int selected_row_index) {
        int[] selected_row_indices = new int[1];
        selected_row_indices[0] = selected_row_index;
        setContext(new_context, selected_row_indices);
    }

    /**
     * Sets the current context to the alarms at the selected row indices in the
     * given attribute table model.
     * 
     * @param new_context
     * @param selected_row_indices
     */
    public void setContext(final AttributeTableModel new_context,
                           final int[] selected_row_indices) {
        // The model must be stored first because the ids are read from it through attribute 73628.
        // Negative indices are skipped, so the id list can be shorter than the array.
        currentModel = new_context;

        List selected_id_list = getContextList();
        selected_id_list.clear();

        if (currentModel != null && selected_row_indices != null) {
            int selected_row_count = selected_row_indices.length;
            int selected_row_index;
            Object alarm_id;

            for (int index = 0; index < selected_row_count; index++) {
                selected_row_index = selected_row_indices[index];

                if (selected_row_index >= 0) {
                    alarm_id = currentModel.getValueByAttrID(selected_row_index, AlarmAttrID.ALARM_ID);
                    selected_id_list.add(alarm_id);
                }
            }
        }

        // Every branch marks the context valid. Only setCleared marks it invalid.
        switch (selected_id_list.size()) {
        case 0:
            setValid(true);
            stringRep = ""; //$NON-NLS-1$
            break;

        case 1:
            setValid(true);

            // The ids were read through the wrapping model. From here on, lookups by id go to the
            // innermost source model. With no selection the model is left wrapped.
            while (currentModel instanceof SourceTableModel) {
                currentModel =
                    ((SourceTableModel) currentModel).getSourceTableModel();
            }

            stringRep = getModelString();
            break;

        default:
            setValid(true);

            while (currentModel instanceof SourceTableModel) {
                currentModel =
                    ((SourceTableModel) currentModel).getSourceTableModel();
            }

            stringRep = ""; //$NON-NLS-1$
            break;
        }
    }

	public void setCleared() {
        // Wraps the current text in html and appends the localized cleared label, e.g. "X" becomes
        // "<html>X&nbsp;label</html>". Calling it twice nests the html.
        stringRep = "<html>" + stringRep + "&nbsp;" + ResourceManager.getString(ALARM_CLEARED, null) + "</html>";
        setValid(false);
	}
}
