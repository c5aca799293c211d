package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.util.common.Model;

import java.util.ArrayList;

/**
 * Keeps a list of attribute updates.
 * 
 */
public class AttributeUpdateList
	extends ArrayList<AttributeUpdate>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty; updates are added by the caller.
	 */
	public AttributeUpdateList(int id)
	{
		this.id = id;
	}

	/**
	 * One-value update. The list stays empty if the new value is null.
	 * 
	 * @param id		update id
	 * @param objID		modified object ID
	 * @param oldValue	old value
	 * @param newValue	the new value
	 */
	public AttributeUpdateList(int id, Object objID, Object oldValue, Object newValue)
	{
		this.id = id;
		
		if(null != newValue)
		{
			AttributeUpdate update = new AttributeUpdate(objID, oldValue, newValue);
			add(update);
		}
	}

	/**
	 * Update by a zero-coordinate value. This value is common for all models
	 * so virtual old value (null) is used. Models without a value are skipped.
	 * 
	 * @param id			update id
	 * @param attrIndex		modified attribute of a model
	 * @param models		list of models
	 */
	public AttributeUpdateList(int id, int attrIndex, Model[] models)
	{
		this.id = id;

		// Models with a null value at attrIndex are skipped, so the list can be shorter than the
		// array; a null array throws.
		for(int iModel=0; iModel<models.length; iModel++)
		{
			Model model = models[iModel];
			Object attrValue = model.getAt(attrIndex);
			
			if(null != attrValue)
			{
				// The old value is null because the value is shared by all models rather than a
				// per-model change.
				AttributeUpdate update = new AttributeUpdate(model.getMH().getModelHandle(), null, attrValue);
				add(update);
			}
		}
	}

	/**
	 * Id used to resolve the new value.
	 * 
	 * @return the update id
	 */
	public int getId()
	{
		return id;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString()
	{
		return getClass().getName() + '@' + Integer.toHexString(hashCode()) + ": size = " + size();
	}

	private int		id;
}
