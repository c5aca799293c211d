/*
 * Concrete ContentPanel that adds no behavior; its clone returns null instead of a copy.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.panel.ContentPanel;

import javax.annotation.Nullable;

/** A subclass for overriding abstract methods
 */
class DummyContentPanel extends ContentPanel
{
	private static final long serialVersionUID = 1L;

	public DummyContentPanel() {
		super();
		}

	@Nullable
	@Override
	public Object clone() {
		return null;
	}
}
