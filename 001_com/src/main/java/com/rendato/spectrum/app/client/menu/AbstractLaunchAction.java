/*
 * Base class for menu actions that run a configured command or URL. fromXML reads the command
 * template and the optional display-output and display-exit-status settings into a
 * LaunchCommandConfig and a status table. setContext then renders the command, its argument array
 * and the menu text for one context, and a subclass's actionPerformed launches it. When output or
 * exit status is to be shown, createResultsDialog opens a ResultsDialog, and worker threads feed
 * it LaunchResults through processResults, which moves the work onto the event dispatch thread.
 * fromXML must run before setContext because setContext reads config, and closing the dialog while
 * a process is tracked asks whether to call the subclass's terminateProcess or releaseProcess.
 */
package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuActionParser;
import com.rendato.spectrum.app.util.common.LaunchResults;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdom.Element;

public abstract class AbstractLaunchAction
	extends AbstractAction
	implements CustomizableMenuActionParser,
	ContextMenuAction,
	CustomizableMenuAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Pixel gap used for the outer margins and most row gaps in SIZES1 and SIZES2.
	 */
	private static final int BORDER = 10;
	
	/*
	** Enumeration of output types
	*/
	protected enum OutputType
	{
		/**
		 * NONE builds no output area, STDOUT and STDERR each show one stream, and BOTH reads
		 * LaunchResults.stdout, into which LaunchApplicationAction merges stderr.
		 */
		NONE,
		STDOUT,
		STDERR,
		BOTH
	}
	
	/*
	** Inner class to display results
	*/
	protected class ResultsDialog
		extends DefaultRegisteredView
		implements ActionListener
	{
		private static final long serialVersionUID = 1L;
		private JTextArea outputTA;
		private JHTMLLabel statusLabel;
		private StandardProgressBar progressBar;
		private String command;
		/**
		 * Process handle taken from the first LaunchResults that carries one and cleared on
		 * completion or error; while it is set, close asks whether to terminate or release it.
		 */
		private Object processObj;
		/**
		 * Resource key for the status text: STATUS when exit status is displayed, otherwise
		 * COMMAND; either pattern is given the command and the status as its two arguments.
		 */
		private String statusTag;
		/**
		 * Set by exit so that close offers only Yes and No, with no Cancel.
		 */
		private boolean exiting;
		/**
		 * Fraction passed to ComponentUtils.getWidth for the status label; the constructor lowers
		 * it to 0.3 when there is no output area.
		 */
		private double labelWidth = 0.4;
		/**
		 * When a fixed width in characters is given, the label keeps this pixel width instead of
		 * the fraction-based one.
		 */
		private boolean specificWidth;
		private int specificWidthValue;
		
		/**
		 * Delegates with -1, which means no fixed width.
		 */
		ResultsDialog(Component parent, String title, String command)
		{
			this(parent, title, command, -1);
		}
		
		/*
		** Constructor
		*/
		ResultsDialog(Component parent, String title,
			String command, int fixedWidth)
		{
			super(title, null, false);
			Frame parentFrame = JOptionPane.getFrameForComponent(parent);
			// SIZES1 adds a filling row for the output scroll pane, while SIZES2 has only status,
			// progress and button rows.
			getContentPane().setLayout(new TableLayout(
					(displayOutput != OutputType.NONE)?SIZES1:SIZES2));
			this.command = command;
			
			JScrollPane jcp = null;
			JLabel outLabel = null;
			if (displayOutput != OutputType.NONE)
			{
				outputTA = new JTextArea();
				outputTA.setEditable(false);
				outputTA.setFont(UIManager.getFont("Table.font"));
				jcp = new JScrollPane(outputTA);
				outLabel = new JLabel(ResourceManager.getString(
					AbstractLaunchAction.class, OUT_TITLE));
			}
			
			// progress bar
			JPanel progressPanel = new JPanel(new BorderLayout());
			progressPanel.setBorder(BorderFactory.createEmptyBorder());
			if (outLabel != null)
				progressPanel.add(outLabel, BorderLayout.WEST);
			progressBar = new StandardProgressBar();
			// Stays indeterminate until update sees the process complete or fail.
			progressBar.setIndeterminate(true);
			Box box = Box.createHorizontalBox();
			box.add(progressBar);
			progressPanel.add(box, BorderLayout.EAST);
			
			// close button
			JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			JButton closeBtn = new JButton(StandardLabels.CLOSE);
			closeBtn.addActionListener(this);
			btnPanel.add(closeBtn);

			statusLabel = new JHTMLLabel();
			statusTag = (displayExitStatus)?STATUS:COMMAND;
			if (fixedWidth > 0)
			{
				// The pixel width is the average character width times the character count; for
				// example, 7 px times 60 characters gives 420 px.
				specificWidthValue = ComponentUtils.computeAveCharWidth(
					statusLabel) * fixedWidth;
				statusLabel.setPreferredSize(specificWidthValue);
				specificWidth = true;
			}
			// This first call sizes the label before it is placed; the second call after layout
			// picks up the labelWidth chosen by the branch below.
			updateStatus("");
			
			// Taken when an output area was built; the components go into column 1, rows 1, 3, 5
			// and 7, which are the content rows of SIZES1.
			if (statusLabel != null && jcp != null)
			{
				getContentPane().add(statusLabel, "1,1");
				getContentPane().add(progressPanel, "1,3");
				getContentPane().add(jcp, "1,5");
				getContentPane().add(btnPanel, "1,7");
				ComponentUtils.setPreferredSize(jcp, outputTA, 30, 80);
			}
			else
			{
				// Without an output area, the close button is centered and the label is narrowed
				// to 0.3 of the width returned by getWidth.
				btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
				labelWidth = 0.3;
				getContentPane().add(statusLabel, "1,1");
				getContentPane().add(progressPanel, "1,3");
				getContentPane().add(btnPanel, "1,5");
			}
			statusLabel.setVerticalAlignment(JLabel.TOP);
			updateStatus("");
			pack();
			setLocationRelativeTo(parentFrame);
		}
		
		/*
		** Utility function to format status label
		*/
		private void updateStatus(Object status)
		{
			// A null status leaves the label untouched, so interim updates without a status keep
			// the previous text.
			if (statusLabel != null
				&& status != null)
			{
				// Wrapping the text in html lets the label break lines within its preferred width.
				statusLabel.setText("<html>" +
					ResourceManager.formatString(AbstractLaunchAction.class,
						statusTag, new Object[]{command, status}) + "</html>");
				if (!specificWidth)
					statusLabel.setPreferredSize(
						ComponentUtils.getWidth(labelWidth));
				else
					statusLabel.setPreferredSize(specificWidthValue);
				// Repacks only once the dialog is visible, so the window follows the new text
				// size; during construction the final pack covers it.
				if (isShowing())
				{
					pack();
					repaint();
				}
			}
		}
		
		/*
		** Update action called to update status or results
		*/
		void update(LaunchResults r, Object status)
		{
			if (displayOutput != OutputType.NONE
				&& outputTA != null)
			{
				// BOTH and STDOUT read stdout; only STDERR reads stderr.
				String output = r.stdout;
				if (displayOutput == OutputType.STDERR)
					output = r.stderr;
				// When no stream text arrived but an error occurred, the error goes into the
				// output area on a new line unless exit status is displayed; the status label
				// shows it in either case.
				if (output == null
					&& r.error != null
					&& !displayExitStatus)
					output = "\n" + r.error;
				if (output != null)
				{
					outputTA.append(output);
					outputTA.setCaretPosition(
						outputTA.getDocument().getLength());
				}
			}
			
			if (r.error != null)
				status = r.error;
			updateStatus(status);
			
			// Completion or error ends tracking, so close no longer prompts; otherwise the first
			// handle received is kept and later ones are ignored.
			if (r.processComplete || r.error != null)
			{
				processObj = null;
				progressBar.setIndeterminate(false);
			}
			else if (processObj == null)
				processObj = r.processObj;
		}
		
		/*
		** Override exit to confirm exit and stop process if needed
		*/
		public boolean exit()
		{
			// Restores an iconified window and brings it forward so the confirmation prompt can be
			// seen.
			int state = getExtendedState();
			if ((state & Frame.ICONIFIED) > 0)
			{
				state &= ~Frame.ICONIFIED;
				setExtendedState(state);
			}
			toFront();
			exiting = true;
			close();
			// Returns true even when close kept the dialog open.
			return true;
		}
	
		/*
		** Override close to confirm close and stop process if needed
		*/
		public boolean close()
		{
			boolean result = true;
			if (processObj != null)
			{
				// While exiting, Cancel is not offered.
				int options = (exiting)?JOptionPane.YES_NO_OPTION
					:JOptionPane.YES_NO_CANCEL_OPTION;
				int r = WindowUtils.showConfirmDialog(this,
					ResourceManager.getString(AbstractLaunchAction.class,
					PROMPT_TERM), command, options);
				// Yes terminates the process and No releases it, both then closing the dialog; any
				// other answer keeps the dialog open and returns false.
				if (r == JOptionPane.YES_OPTION)
				{
					terminateProcess(processObj, exiting);
					super.close();
				}
				else if (r == JOptionPane.NO_OPTION)
				{
					releaseProcess(processObj, exiting);
					super.close();
				}
				else
					result = false;
			}
			else
				super.close();
			return result;
		}
	
		/*
		** ActionListeners interface
		*/
		public void actionPerformed(ActionEvent e)
		{
			ViewRegistry.closeView(this);
		}
	}

	/*
	** Resource file keys
	*/
	private static final String OUT_TITLE = "outTitle";
	/**
	 * These keys are looked up in the AbstractLaunchAction class resources, not in the subclass
	 * resources.
	 */
	private static final String COMMAND = "command";
	private static final String STATUS = "status";
	private static final String SUCCESS = "success";
	private static final String FAIL = "fail";
	private static final String PROMPT_TERM = "promptTerm";
	
	/*
	** Private static layout sizes
	*/
	private static final double[][] SIZES1 = {
		{BORDER, -1.0, BORDER},
		{BORDER, -2.0, BORDER, -2.0,
			5, -1.0, 5, -2.0, BORDER }};
	/**
	 * Same column layout as SIZES1, but the rows are only status, progress and buttons separated
	 * by BORDER gaps; used when no output is displayed.
	 */
	private static final double[][] SIZES2 = {
		{BORDER, -1.0, BORDER},
		{BORDER, -2.0, BORDER, -2.0,
			BORDER, -2.0, BORDER}};

	/*
	** Data members
	*/
	protected String formatTag;

	// config related
	protected boolean allowPlatforms;
	/**
	 * Copy of the config's attribute set, built by fromXML; stays null when the config has none.
	 */
	protected List attrList;
	/**
	 * Parsed by fromXML and required by setContext.
	 */
	protected LaunchCommandConfig config;
	/**
	 * Rendered command text for the current context; empty text disables the action.
	 */
	protected String command;
	/**
	 * Argument form of the command, which LaunchApplicationAction passes to ProcessBuilder.
	 */
	protected String[] commandArray;

	// results
	protected boolean displayExitStatus = false;
	/**
	 * NONE together with displayExitStatus false means no results dialog is created.
	 */
	protected OutputType displayOutput = OutputType.NONE;
	// maps Integer code to String message
	protected Map<Integer, String> statusMap = new HashMap<>();
	/**
	 * Message used when an exit code has no entry in statusMap; fromXML falls back to the fail
	 * resource.
	 */
	protected String defaultStatus;

	// arguments for formatting the description
	private Object[] formatObjs = new Object[1];
	
	/*
	** Constructor
	*/
	protected AbstractLaunchAction(String formatTag,
		boolean allowPlatforms)
	{
		super();
		this.formatTag = formatTag;
		this.allowPlatforms = allowPlatforms;
	}

	/*
	** Protected constructor to be used by cloning subclasses
	*/
	protected AbstractLaunchAction(AbstractLaunchAction other)
	{
		// Config and parsed settings are shared by reference, so the copy uses the same statusMap
		// and attrList objects; command and commandArray are not copied and come from the next
		// setContext.
		this.formatTag = other.formatTag;
		this.allowPlatforms = other.allowPlatforms;
		this.attrList = other.attrList;
		this.config = other.config;
		this.displayExitStatus = other.displayExitStatus;
		this.displayOutput = other.displayOutput;
		this.statusMap = other.statusMap;
		this.defaultStatus = other.defaultStatus;
	}
	
	/*
	** Formats the command and description for the given context
	*/
	public void setContext(RenderContext context)
	{
		// do general formatting of command text
		this.command = config.formatCommand(context);
		commandArray = config.formatCommandArray(context);
		// An empty rendered command disables the action; nothing here enables it again.
		if (command.equals(""))
			setEnabled(false);
		
		String s = config.getFormattedName(context);
		if (s != null)
		{
			// MenuName is set only when the config supplies a name, and createResultsDialog uses
			// it as the dialog title.
			putValue("MenuName", s);
			putValue(LONG_DESCRIPTION, s);
			putValue(SHORT_DESCRIPTION, s);
		}
		else
		{
			// Otherwise both descriptions come from the launch resource with the command as its
			// argument.
			formatObjs[0] = command;
			s = ResourceManager.formatString("com.rendato.spectrum.app.client.menu.launch",
				formatObjs, null);
			putValue(LONG_DESCRIPTION, s);
			putValue(SHORT_DESCRIPTION, s);
		}
	}
	
	/*
	** Implementation of CustomizableMenuAction
	*/
	public List getAttrList()
	{
		return attrList;
	}

	/*
	** Tag name used in error messages
	*/
	protected abstract String getName();
	
	/*
	** Internal show error dialog broken out to allow for invoke later calls
	*/
	private void showErrorDialogInt(Component parent, String command, String error)
	{
		// A null parent, as passed by processResults when there is no dialog, falls back to the
		// focused window.
		if (parent == null)
			parent = KeyboardFocusManager.
				getCurrentKeyboardFocusManager().getFocusedWindow();

		WindowUtils.showMessageDialog(
			parent,
			ResourceManager.formatString(
				"com.rendato.spectrum.app.client.menu.launch.error",
				new Object[]{command, error}, null),
			ResourceManager.getString(
				"com.rendato.spectrum.app.client.menu.launch.errorTitle", null),
			JOptionPane.ERROR_MESSAGE);
	}
	
	/*
	** Utility to display an error dialog, and stop progress dialog if running
	*/
	protected void showErrorDialog(Component parent, String command, String error, ProgressDialog pd)
	{
		// Stops the progress dialog first so it does not stay up behind the error.
		if (pd != null)
			pd.stop();
		showErrorDialog(parent, command, error);
	}
	
	/*
	** Utility to display an error dialog
	*/
	protected void showErrorDialog(final Component parent,
		final String command, final String error)
	{
		// Dialogs are shown on the event dispatch thread, so calls from worker threads are queued
		// with invokeLater.
		if (SwingUtilities.isEventDispatchThread())
			showErrorDialogInt(parent, command, error);
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showErrorDialogInt(parent, command, error);
				}
			});
		}
	}
	
	/*
	** Implementation of CustomizableMenuActionParser
	*/
	public CustomizableMenuAction fromXML(Element elem,
		ApplicationContext context) throws Throwable
	{
		RefConfigFactory refConfigFactory = (RefConfigFactory)
			ContextFactory.constructContextObject("com.rendato.util.config.refConfigFactory",
			"sub-application", context);

		// command
		config = new LaunchCommandConfig(formatTag,
			allowPlatforms);
		config.updateFromXML(elem, new RendererParseContext(),
			refConfigFactory, null);
		Set attrSet = config.getAttributeSet();
		if (attrSet != null)
			attrList = new ArrayList(attrSet);

		// display output
		Element outElem = elem.getChild("display-output");
		if (outElem != null)
		{
			// Both attributes or neither gives BOTH; only stdout gives STDOUT and only stderr
			// gives STDERR. Presence alone counts, so stdout="false" still selects stdout.
			displayOutput = OutputType.BOTH;
			boolean stdErr = (outElem.getAttributeValue(
				"stderr") != null);
			boolean stdOut = (outElem.getAttributeValue(
				"stdout") != null);
			if (stdOut && !stdErr)
				displayOutput = OutputType.STDOUT;
			else if (stdErr && !stdOut)
				displayOutput = OutputType.STDERR;
		}
		
		// display exit status
		Element desElem = elem.getChild("display-exit-status");
		if (desElem != null)
		{
			displayExitStatus = true;
			// Each status child either sets the default message (the default attribute) or maps
			// one code; its text is a resource key resolved through ResourceManager.
			Iterator children = desElem.getChildren("status").iterator();
			while (children.hasNext())
			{
				Element child = (Element)children.next();
				if (child.getAttributeValue("default") != null)
					defaultStatus = ResourceManager.getString(child.getTextNormalize());
				else
				{
					String codeStr = child.getAttributeValue("code");
					if (codeStr == null || codeStr.length() <= 0)
					{
						System.err.println("Missing status \"code\" attribute in "
							+ getName() + " tag.");
						continue;
					}
					try
					{
						// Integer.decode accepts decimal, 0x hex and leading-zero octal, so
						// code="0x10" maps exit code 16; an unparsable code is logged and the
						// entry is skipped.
						Integer c = Integer.decode(codeStr);
						String status = ResourceManager.getString(child.getTextNormalize());
						// Keys that resolve to nothing are ignored, which leaves that code to the
						// default message.
						if (status != null && status.length() > 0)
							statusMap.put(c, status);
					}
					catch(Throwable e)
					{
						System.err.println("Error parsing status \"code\" attribute in " +
							getName() + " tag.");
					}
				}
			}
			
			// add defaults if none were specified
			Integer zero = Integer.valueOf(0);
			// Code 0 gets the success message, and unmatched codes get the fail message, unless
			// the XML supplied them.
			if (statusMap.get(zero) == null)
				statusMap.put(zero, ResourceManager.getString(AbstractLaunchAction.class,
					SUCCESS));
			if (defaultStatus == null)
				defaultStatus = ResourceManager.getString(AbstractLaunchAction.class,
					FAIL);
		}
		// Returns this instance, configured in place, rather than a new one.
		return this;
	}
	
	/*
	** Utility to process results including displaying status and stdout|stderr
	*/
	protected void processResults(final LaunchResults r, final String fatalError,
		final ResultsDialog d)
	{
		// Without a dialog, only a fatal error is reported, in a standalone error dialog; other
		// results are dropped.
		if (d != null)
		{
			if (SwingUtilities.isEventDispatchThread())
				processResultsInt(r, fatalError, d);
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						processResultsInt(r, fatalError, d);
					}
				});
			}
		}
		else if (fatalError != null)
			showErrorDialog(d, command, fatalError);
	}
	
	/*
	** Utility to create a ResultsDialog if needed
	*/
	protected ResultsDialog createResultsDialog(Component parent)
	{
		return createResultsDialog(parent, -1);
	}

	/*
	** Utility to create a ResultsDialog if needed
	*/
	protected ResultsDialog createResultsDialog(Component parent, int calculateWidth)
	{
		ResultsDialog d = null;
		// Returns null when neither output nor exit status is configured, so callers must accept a
		// null dialog.
		if (displayOutput != OutputType.NONE
			|| displayExitStatus)
		{
			String title = (String)getValue("MenuName");
			d = new ResultsDialog(parent, title, command, calculateWidth);
			// Registers the dialog as a view so the registry opens it and can later close it.
			ViewContext vc = new ViewContext(ResultsDialog.class.getName(),
				new ClientApplicationContext());
			ViewRegistry.openView(vc, d);
		}
		return d;
	}
	
	/*
	** Internal process results method broken out to be used by invoke later
	*/
	protected void processResultsInt(LaunchResults r,
		String fatalError, ResultsDialog d)
	{
		// A fatal error replaces the dialog: the error is shown over it and then the dialog is
		// closed.
		if (fatalError != null)
		{
			showErrorDialog(d, command, fatalError);
			ViewRegistry.closeView(d);
		}
		else if (r != null)
		{
			String status = null;
			// Exit status is resolved only for a finished process without error; interim chunks
			// carry a null status.
			if (displayExitStatus
				&& r.processComplete
				&& r.error == null)
			{
				// first check map for exact code
				Integer i = new Integer(r.returnCode);
				// Lookup order is the exact code, then defaultStatus, then the bare number. For
				// code 3 with no entry and the default "Failed ({0})", MessageFormat gives "Failed
				// (3)". A large code such as 1234 formats with grouping, for example "1,234" in
				// English locales.
				status = statusMap.get(i);
				
				// if no code, then check default, if all else fails
				// just use the return code number as the status
				if (status == null
					&& defaultStatus != null
					&& defaultStatus.length() > 0)
					status = defaultStatus;
				if (status == null)
					status = i.toString();
				else
					status = MessageFormat.format(status, i);
			}
			// Expects a non-null dialog; results that arrive after the dialog has closed are
			// discarded.
			if (d.isShowing())
				d.update(r, status);
		}
	}
	
	/*
	** Utility stub to terminate a process
	**
	** @param processObj the process object
	** @param now true if should terminate ASAP
	*/
	protected void terminateProcess(Object processObj, boolean now)
	{
	}
	
	/*
	** Utility stub to release a process
	**
	** @param processObj the process object
	** @param now true if should release ASAP
	*/
	protected void releaseProcess(Object processObj, boolean now)
	{
	}
	
	/*
	** Implementation of ContextMenuAction
	*/
	public boolean supportsMultipleContexts()
	{
		return false;
	}
	
	/*
	** Returns no copy here; subclasses override
	*/
	public Object clone()
	{
		// Subclasses override this with their copy constructor; the base returns null.
		return null;
	}
}
