package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.OIDValueListTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Extends OIDValueListTableModel with ability to allow editing and commiting
 * attribute value changes to servers.
 */
public class EditableOIDValueListTableModel extends OIDValueListTableModel
                                            implements ModelListener
{
	private static final long serialVersionUID = 1L;
    /**
     * Resource key for the title of the write-error dialog.
     */
    private final static String MODEL_WRITE_TAG = "com.rendato.spectrum.app.topo.client.modelWriteErr";

    private ModelRepository modelRepository;
    private CsModelHandle mh;
    private String editPrivName;
    private String editPrivScope;
    
    /**
     * Class that holds the row OID and attribute old value.
     * It combines these values together in single object for convinience
     * since model repository write methods support only one "user data" object.
     */
    private static class RowValue {
    	Object rowIdentifier;
    	Object value;
    	
    	RowValue( Object rowIdentifier, Object value ) {
    		this.rowIdentifier=rowIdentifier;
    		this.value=value;
    	}
    }
    
    /**
     * Constructor
     * 
     * @param mh CsModelHandle of the model that owns the table.
     * @param context Application context for this table model.
     */
    public EditableOIDValueListTableModel(CsModelHandle mh, ApplicationContext context) {
		super(context);
    	this.mh = mh;
    	// Lookup errors are ignored. commitNewValueAt relies on modelRepository having been found.
    	try {
    		modelRepository = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
    	} catch(Throwable e) {
    	}
	}
    
	public void enableEditing(String editPrivName, String editPrivScope) {
		this.editPrivName = editPrivName;
		this.editPrivScope = editPrivScope;
    	// enable editable stuff by removing restriction
    	// from all attributes
    	// (with null editable attrIDs all attrs will allow editing when
    	//  editPrivName/Scope is set)
    	setEditableAttrIDs(null);
	}
    
	public void disableEditing() {
    	editPrivName = null;
    	editPrivScope = null;
    	// disable editable stuff by disallowing editing on any attribute.
    	// (with empty editable attrIDs restriction no attributes will allow editing when
    	//  editPrivName == null)
    	setEditableAttrIDs(EMPTY_INT_ARRAY);
	}
	
	protected void commitNewValueAt(Object newValue, Object oldValue, 
                                         ObjRowList row, int attrID ) {
		// Null values are never written. The repository write covers only this one row.
		if( newValue != null) {
			List rowOidList = new ArrayList(1);
			rowOidList.add( row.getRowIdentifier() );
			
    		// Passed as user data and received back in attributeChanged, which writes rv.value
    		// into the row found by rv.rowIdentifier.
    		RowValue rv = new RowValue(row.getRowIdentifier(), oldValue);
			modelRepository.writeAttrTable(mh, attrID, newValue, rv,
                rowOidList, this, editPrivScope, editPrivName);
		}
	}
	
	/**
	 * Does nothing for null or empty row or value lists. The write runs on a pool thread and table
	 * updates run on the event thread. The task is queued before pd.show, and the worker calls
	 * pd.stop when the write returns.
	 */
	public void writeRows(Component parent, final List rowIDs, final List attrValList, final List attrLabels) {
		if(rowIDs == null || rowIDs.size() == 0)
			return;
		if(attrValList == null || attrValList.size() == 0)
			return;
		
		// If parent component is null we set it to topmost focused window
		// (most likely a parent dialog).
		if(parent == null) {
  		   	// This can still be null when no window of this application has focus.
  		   	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
  		   	parent = kfm.getFocusedWindow();
		}
		final Component parentComp = parent;
		
		final ProgressDialog pd = new ProgressDialog( parent, ResourceManager.getString(EditableOIDValueListTableModel.class, 
                                                       "writing"), true );

		ThreadPool.addToGlobalQueue( new ThreadTask() {
			public void performTask() {
				final ModelActionResults results = ModelAPI.writeAttrTable( mh, attrValList, rowIDs, editPrivScope, editPrivName);				
				pd.stop();
				
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						ArrayList errMsgList = new ArrayList();
						// On an overall error every value is dropped, so no cell is updated.
						// Otherwise results[i] is the error text for attribute i, and that
						// attribute is removed. Labels use the same i, so attrLabels must match
						// the original attrValList order.
						if ( results.errorMsg != null )
						{
							errMsgList.add(results.errorMsg);
							attrValList.clear();
						}
						else
						{
							Iterator iter = attrValList.iterator();
							for ( int i = 0; i < results.size(); ++i )
							{
								Attribute a = (Attribute)iter.next();
								
								String s = (String)results.get(i);
								if ( s != null )
								{
									String l = null;
									if ( attrLabels != null )
										l = (String)attrLabels.get(i);
									
									if ( l != null )
										s = "<html><b>"+l+": </b>"+s;
									
									errMsgList.add( s );
									iter.remove();
								}
							}
						}

						// Disable commitment while chnaging tables values.
						enableCommit(false);
						// attrValList is the caller's list and now holds only the values that were
						// written. Each value is applied to every row in rowIDs.
						for( int j = 0; j < attrValList.size(); j++ )
						{
							Attribute a = (Attribute)attrValList.get(j);
							for(int i=0; i<rowIDs.size(); i++) {
								setValueByAttrID(a.getValue(), getRowById(rowIDs.get(i)), a.getAttrID());
							}
						}
						enableCommit(true);
						
						if( errMsgList.size() > 0 )
							ActionUtils.showMessageListDialog( errMsgList.toArray(), 
									                           ResourceManager.getString(MODEL_WRITE_TAG), null,
												               0, parentComp );
					}
				});
			}
			
			public String getName()
			{
				return "EditableOIDValueListTableModel.writeRows";
			}
		});
		
		pd.show();
	}
    
	/**
     * Callback method called by model repository after an attribute value was written.
     * 
     * @param mh Model Handle of written model.
     * @param attrID Attribute ID of written value.
     * @param prevValue Previous value of the attribute.
     * @param newValue New (current) value of the attribute.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
    	// newValue is the RowValue user data from commitNewValueAt, not an attribute value. Commit
    	// is disabled so that updating the cell does not write it back.
    	RowValue rv = (RowValue) newValue;
    	enableCommit(false);
        setValueByAttrID(rv.value, getRowById(rv.rowIdentifier), attrID);
        enableCommit(true);
    }

    /**
     * Unused callback method of model listener interface.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
    	return false;
    }

    /**
     * Delegates to the parent's dispose.
     */
    public void dispose() {
		super.dispose();
    }
}
