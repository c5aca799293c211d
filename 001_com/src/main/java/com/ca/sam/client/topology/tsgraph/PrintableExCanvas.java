/*
 * Canvas that takes part in the application's self-printing flow. getPrintOptions offers
 * show-setup and show-preview flags and loads the shared print preferences into this canvas.
 * getPrintable reads the chosen flags, may show a preview window and a setup dialog, and returns
 * this canvas. print(DocPrintJob, ...) then prints the graph through a printer canvas, unless the
 * preview already printed or the setup dialog returned false. The flags and the preferences are
 * static, so every instance shares them and choices carry over between print runs.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.swing.print.SelfPrintable;
import com.rendato.spectrum.app.swing.print.SelfPrintableComponent;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.application.swing.export.TSEPrintPreviewWindow;
import com.tomsawyer.application.swing.export.TSEPrintSetupDialog;
import com.tomsawyer.canvas.printer.TSPrinterCanvas;
import com.tomsawyer.canvas.printer.TSPrinterCanvasPreferenceTailor;
import com.tomsawyer.util.preference.TSPreferenceData;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Hashtable;
import java.util.Map;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PrintableExCanvas
		extends ExCanvas
		implements SelfPrintableComponent, SelfPrintable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ctor
	 *
	 * @param withScrollbars
	 */
	public PrintableExCanvas( boolean withScrollbars ) {
		super(withScrollbars);
	}


	/*---
	 * Add printable name for single chart printout
	 * @see com.rendato.spectrum.app.swing.print.SelfPrintableComponent#getPrintableName()
	 */
  
	public String getPrintableName() {
		DefaultTopoGraph topoGraph = (DefaultTopoGraph) getGraph();
		String strService = topoGraph.getServiceNode().getFormattedTagText(false);
	    return TopoResources.getStr("print_opt_chart", strService);
	}
  
  
	/* (non-Javadoc)
	* @see com.rendato.spectrum.app.swing.print.SelfPrintableComponent#getPrintOrientation()
	*/
	public int getPrintOrientation() {
		return 0;
	}

  
	//----
	// print preferences
	//----
	static Boolean s_bShowPreview = false;
	static Boolean s_bShowSetup = false;
	static TSPreferenceData s_printPrefData = null;

  
	@SuppressWarnings("rawtypes")
	public Map getPrintOptions() {
		Map<String,Boolean> printOptions = new Hashtable<String,Boolean>();
		printOptions.put(TopoResources.getStr("print_show_setup"), s_bShowSetup);
		printOptions.put(TopoResources.getStr("print_show_preview"), s_bShowPreview);

		// reset print flag
		m_bDoPrint = true;

		// one-time print options
		TSPreferenceData currPrefData = getPreferenceData();
		// Built once under the class lock, so concurrent first calls create a single shared
		// preference set that leaves out background, border, caption, crop marks and grid, and
		// scales by zoom level.
		synchronized (PrintableExCanvas.class) {
			if (null == s_printPrefData) {
				// create print pref data
				s_printPrefData = new TSPreferenceData();

				// update print pref data
				TSPrinterCanvasPreferenceTailor ppt = new TSPrinterCanvasPreferenceTailor(s_printPrefData);
				ppt.setBackgroundPrinted(false);
				ppt.setBorderPrinted(false);
				ppt.setCaptionPrinted(false);
				ppt.setCropMarkPrinted(false);
				ppt.setGridPrinted(false);
				ppt.setScaleByZoomLevel();
			}
		}

		// The shared print preferences overwrite this canvas's preference data, which
		// print(DocPrintJob, ...) later hands to the printer canvas.
		currPrefData.copyAllOptions(s_printPrefData);
		return printOptions;
	}

  
	public Printable getPrintable(Map<String, Boolean> options) {
		// get print parms
		s_bShowSetup = options.get(TopoResources.getStr("print_show_setup"));
		s_bShowPreview = options.get(TopoResources.getStr("print_show_preview"));
		// Stays 1 unless the preview window handles a "print" or "print setup" action, which sets
		// it to 0 so the setup dialog below is skipped; it is mutable because the anonymous window
		// class can only capture effectively final locals.
		MutableInt iNeedSetup = new MutableInt(1);
    
		// show preview
		if (s_bShowPreview) {
			boolean bNeedToRestart = stopTimer();
			int[] zoomScales = new int[] {100, 75, 50, 25};
			TSEPrintPreviewWindow ppvWindow = new TSEPrintPreviewWindow(getOwnerFrame(), TopoResources.getStr("print_preview_title"),
			                                                            this, 8, zoomScales) {
				private static final long serialVersionUID = 1L;
        
				@Override
				public void actionPerformed(ActionEvent event) {
					super.actionPerformed(event);

					// printed from the preview window: skip the later print
					if ("print".equals(event.getActionCommand())) {
						m_bDoPrint = false;
						iNeedSetup.setValue(0);
					}

					// Setup done inside the preview becomes the shared preference set for later
					// print runs.
					if ("print setup".equals(event.getActionCommand())) {
						iNeedSetup.setValue(0);
						s_printPrefData.copyAllOptions(this.getPreferenceData());
					}
           
		            
				}  
			};
		    
			ppvWindow.setIconImage(ClientAppBase.getAppImage().getImage());
			ppvWindow.setVisible(true);
			if (bNeedToRestart) {
				startTimer();
			}
			repaint();
		}

		// show setup
		if (s_bShowSetup && (1 == iNeedSetup.intValue())) {
			TSEPrintSetupDialog psDialog = new TSEPrintSetupDialog(getOwnerFrame(), TopoResources.getStr("print_preview_title"), this);
			psDialog.setIconImage(ClientAppBase.getAppImage().getImage());
			psDialog.setVisible(true);
			// The dialog's return value decides whether print(DocPrintJob, ...) prints, while its
			// preferences are kept either way.
			m_bDoPrint = psDialog.getReturnValue();
			s_printPrefData.copyAllOptions(psDialog.getPreferenceData());
		}

		// return this canvas
		return this;
	}

  
	// whether print(DocPrintJob, ...) actually prints the graph
	boolean m_bDoPrint = true;

	/**
	 * When m_bDoPrint is set, prints the graph through a TSPrinterCanvas and keeps the owner frame
	 * disabled meanwhile; print errors are logged, not thrown. The listener is told the data
	 * transfer is complete, and NO_SUCH_PAGE is returned in every case.
	 */
	public int print(DocPrintJob printJob, PrintJobListener listener ) {
		if (m_bDoPrint) {
			TSPrinterCanvas print = new TSPrinterCanvas(getGraphManager());
			print.setPreferenceData(getPreferenceData());
		
			boolean bNeedToRestart = stopTimer();

			Frame ownerFrame = getOwnerFrame();
			ownerFrame.setEnabled(false);
			try {
				print.print();
			} catch (Exception e) {
				ErrorLog.logExceptionWithStack(e);
			}
			ownerFrame.setEnabled(true);
			ownerFrame.setVisible(true);
		
			if (bNeedToRestart) {
				startTimer();
			}
		}	

		listener.printDataTransferCompleted(new PrintJobEvent( printJob, PrintJobEvent.DATA_TRANSFER_COMPLETE ) );
		return Printable.NO_SUCH_PAGE;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException
	{
		// Every page index yields NO_SUCH_PAGE; graph output goes through print(DocPrintJob, ...)
		// instead.
		return Printable.NO_SUCH_PAGE;
	}

  
	public Frame getOwnerFrame() {
		// Owning frame of this canvas's root pane, used as the parent of the print dialogs and
		// disabled while printing.
		return JOptionPane.getFrameForComponent(SwingUtilities.getRootPane(this));
	}
  
}
