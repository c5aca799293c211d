/*
 * Runs the configured command array as an operating system process. When nothing is to be
 * displayed, actionPerformed starts the process with its output discarded and does not wait for
 * it. Otherwise it opens a ResultsDialog, and a ProcessThread starts the process, streams the
 * selected output to the dialog chunk by chunk, then waits for the exit code and sends a final
 * completed result. The thread puts itself into each LaunchResults as processObj, so the dialog's
 * close prompt can call terminateProcess or releaseProcess on it.
 */
package com.rendato.spectrum.app.client.menu;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.LaunchResults;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LaunchApplicationAction
	extends AbstractLaunchAction
{
	private static final long serialVersionUID = 1L;

	/*
	** Inner private class to launch process in background
	*/
	private class ProcessThread extends Thread
	{
		/**
		 * Set once the process starts; terminateProcess checks it for null because the dialog may
		 * be closed before then.
		 */
		Process p;
		ResultsDialog d;
		
		ProcessThread(ResultsDialog d)
		{
			super("ProcessLaunch");
			this.d = d;
		}
		
		public void run()
		{
			try
			{
				LaunchResults r = new LaunchResults();
				ProcessBuilder pb = new ProcessBuilder(commandArray);
				// BOTH merges stderr into stdout; STDOUT discards stderr, STDERR discards stdout,
				// and NONE discards both, so no unread pipe is left to fill up.
				if (displayOutput == OutputType.BOTH)
					pb.redirectErrorStream(true);
				else if (displayOutput == OutputType.STDOUT)
					pb.redirectError(ProcessBuilder.Redirect.DISCARD);
				else if (displayOutput != OutputType.NONE)
					pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
				else
					pb.redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD);
				p = pb.start();
				r.processObj = this;
				if (displayOutput != OutputType.NONE)
				{
					boolean stdout =
						(displayOutput == OutputType.BOTH
						|| displayOutput == OutputType.STDOUT);
					InputStream ins = (stdout)?p.getInputStream():
						p.getErrorStream();
					InputStreamReader reader = new InputStreamReader(ins);

					// Reads up to 1000 characters per call, and each chunk becomes its own update.
					// The loop ends at end of stream, on a read error, or once releaseProcess
					// interrupts the thread, which is checked between reads.
					char[] c = new char[1000];
					while (!isInterrupted())
					{
						int n = 0;
						try
						{
							n = reader.read(c, 0, c.length);
							if (n < 0)
								break;
						}
						catch(IOException e)
						{
							break;
						}

						String s = new String(c, 0, n);
						if (stdout)
							r.stdout = s;
						else
							r.stderr = s;
						processResults(r, null, d);
						// A fresh LaunchResults is used for each chunk because processResults may
						// queue the previous one for the event thread, and reusing it would change
						// what that queued update shows.
						r = new LaunchResults();
						r.processObj = this;
					}
					try
					{
						reader.close();
					}
					catch(Throwable e)
					{
					}
					try
					{
						r.returnCode = p.waitFor();
					}
					catch(InterruptedException e)
					{
					}
					// Clears the stream text so the final update reports only completion and the
					// exit code, without appending anything again.
					r.stdout = null;
					r.stderr = null;
					r.processComplete = true;
					processResults(r, null, d);
				}
				else
				{
					// wait for process to complete and return
					processResults(r, null, d);
					try
					{
						r.returnCode = p.waitFor();
					}
					catch(InterruptedException e)
					{
					}
					r.processComplete = true;
					processResults(r, null, d);
				}
			}
			catch(Throwable e)
			{
				// Any failure, such as a start error, is reported as fatal, which shows an error
				// and closes the dialog.
				processResults(null, e.toString(), d);
			}
		}
	}
	
	public LaunchApplicationAction()
	{
		super("command", true);
	}
	
	private LaunchApplicationAction(LaunchApplicationAction other)
	{
		super(other);
	}
	
	/*
	** Launch command in separate thread
	*/
	private void launch(Component parent)
	{
		ResultsDialog d = createResultsDialog(parent);
		ProcessThread t = new ProcessThread(d);
		t.start();
	}
	
	/*
	** Stub to terminate a process
	**
	** @param processObj the process object
	** @param now true if should terminate ASAP
	*/
	protected void terminateProcess(Object processObj, boolean now)
	{
		// Destroys the started process; before the process starts there is nothing to destroy.
		if (processObj instanceof ProcessThread)
		{
			ProcessThread t = (ProcessThread)processObj;
			if (t.p != null)
				t.p.destroy();
		}
	}
	
	/*
	** Stub to release a process
	**
	** @param processObj the process object
	** @param now true if should release ASAP
	*/
	protected void releaseProcess(Object processObj, boolean now)
	{
		if (processObj instanceof ProcessThread)
		{
			ProcessThread t = (ProcessThread)processObj;
			// Interrupting the thread only stops its reading or waiting; the process itself is not
			// destroyed.
			t.interrupt();
		}
	}
	
	/*
	** Runs the command, showing results if configured
	*/
	public void actionPerformed(ActionEvent ev)
	{
		if (command != null)
		{
			Component parent = WindowUtils.windowForComponent(
				(Component)ev.getSource());
			try
			{
				// With no results to show, the process is started without a thread or a wait, and
				// its stdin is closed at once since nothing is written to it.
				if (!displayExitStatus &&
					displayOutput == OutputType.NONE)
					new ProcessBuilder(commandArray)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD)
						.start().getOutputStream().close();
				else
					launch(parent);
			}
			catch(Throwable e)
			{
				showErrorDialog(parent, command, e.toString());
			}
		}
	}
	
	/*
	** Implementation of abstract super
	*/
	protected String getName()
	{
		// Tag name used in fromXML's parse error messages.
		return "launch-application";
	}
	
	/*
	** Override of super
	*/
	public Object clone()
	{
		return new LaunchApplicationAction(this);
	}
}
