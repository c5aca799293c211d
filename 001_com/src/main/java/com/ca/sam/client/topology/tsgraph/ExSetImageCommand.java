package com.ca.sam.client.topology.tsgraph;

import com.rendato.util.thread.ThreadPool;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;
import com.tomsawyer.interactive.command.TSCommand;

/**
 * Command that sets the background image of a topology graph.
 */
public class ExSetImageCommand extends TSCommand
{
        static final long serialVersionUID = 1L;

	String			newImageName = "";
	String			oldImageName = "";
	DefaultTopoGraph graph = null;

	boolean 		bImmediate = false;

	TSEImage		newImage;
	TSEImage		oldImage;
	int 			newStyle;
	int				oldStyle;
	boolean			newTiled;
	boolean			oldTiled;

	public ExSetImageCommand(DefaultTopoGraph graph,
							 final String newImageName,
							 final String oldImageName,
							 final boolean bImmediate)
	{
		// The public path never supplies an image, so doAction loads it asynchronously whenever
		// the name is non-empty. The old state is captured here, at construction, not when the
		// command runs.
		this(graph, null, false, 0);
		this.newImageName = newImageName;
		this.oldImageName = oldImageName;
		this.bImmediate = bImmediate;
	}
	
	/**
	 *
	 * @param graph
	 * @param image
	 * @param isTiled
	 * @param style
	 */
	private ExSetImageCommand(DefaultTopoGraph graph, final TSEImage image, final boolean isTiled, final int style)
	{
		// Rejected before any state is captured.
		if (null == graph) {
			throw new IllegalArgumentException();
		}

		this.graph = graph;
		this.newImage = image;
		this.newTiled = isTiled;
		this.newStyle = style;

		TSEBackgroundGraphUI graphUI = graph.getBgUI();
		// Remember the current background for undo.
		oldImage = graphUI.getBackgroundImage();
		oldTiled = graphUI.isBackgroundImageTiled();
		oldStyle = graphUI.getBackgroundImageStyle();
	}

	protected void doAction()
		throws Throwable
	{
		// An empty name applies a null image straight away.
		if ((null == this.newImage)
			&& (newImageName.length() > 0))
		{
			// Throw it over the fence because loading the image is slow
			//  and mustn't block the main (here, Swing) interface

			ThreadPool.scheduleGlobalTask(new GraphImageSetTask(this), 0, 0);
		}
		else
		{
			// Immediate commands must not reach this branch; the check runs only when assertions
			// are enabled.
			assert (false == bImmediate);

			exDoAction();
		}
	}

	/**
	 * Applies the new background image to the graph.
	 */
	protected void exDoAction()
		throws Throwable
	{
		graph.setBgImage(this.newImage, newTiled, newStyle, newImageName);

		// Once an immediate command has run, graph is null, so undoAction does nothing.
		if (this.bImmediate) {
			// After this point, the caller needs a new instance of the command.
			this.graph = null;

			this.newImage = null;
			this.oldImage = null;
		}
	}

	protected void undoAction()
		throws Throwable
	{
		// graph is null after an immediate run.
		if (null != graph) {
			graph.setBgImage(oldImage, oldTiled, oldStyle, oldImageName);
		}
	}

}
