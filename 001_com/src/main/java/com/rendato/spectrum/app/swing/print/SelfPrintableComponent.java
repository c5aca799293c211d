package com.rendato.spectrum.app.swing.print;

/**
 * If every listed component is of this kind, the dialog adds no force-white-background checkbox.
 */
public interface SelfPrintableComponent extends PrintableComponent
{
	// The lack of any methods here is deliberate.  This is just a marker interface to indicate
	// that this component prints itself.
}
