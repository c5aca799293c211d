package com.rendato.spectrum.app.swing.print;

import java.awt.print.Printable;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobListener;

/**
 * The dialog hands such a printable its job and listener instead of printing it as a Printable.
 */
public interface SelfPrintable extends Printable
{
	// Once this is returned, this is the only method that gets called
	// to print the document. 
	public int print(DocPrintJob job, PrintJobListener jobListener);
}
