package com.rendato.util;

/**
 * ProcessTimedOutException is used when a process times out before completing
 * execution.
 */
public class ProcessTimedOutException extends Exception {
	private static final long	serialVersionUID	= 1L;
	private String			   commandLine;
	private String			   stdOutput;
	private String			   errOutput;
	/**
	 * Milliseconds; kept for getTimeOut only and not part of getMessage.
	 */
	private long			   timeOut;

	/**
	 * Constructs a ProcessTimedOutException for the specified command line, time
	 * out period in millisecs, and output.
	 */
	public ProcessTimedOutException(String commandLine,
			long timeOut,
			String stdOutput,
			String errOutput) {
		this.commandLine = commandLine;
		this.stdOutput = stdOutput;
		this.errOutput = errOutput;
		this.timeOut = timeOut;
	}

	/**
	 * Returns the time out period in milliseconds.
	 */
	public long getTimeOut( ) {
		return timeOut;
	}

	/**
	 * Returns the command line of the process that timed out.
	 * @return The command line.
	 */
	public String getCommandLine( ) {
		return commandLine;
	}

	/**
	 * Returns the output of the standard out stream.
	 * @return The standard output string.
	 */
	public String getStdOutput( ) {
		return stdOutput;
	}

	/**
	 * Returns the output of the standard error stream.
	 * @return The error output string.
	 */
	public String getErrorOutput( ) {
		return errOutput;
	}

	/**
	 * Returns the message describing the exception.
	 * @return The message containing the command line, standard output and error
	 * output.
	 */
	@Override
	public String getMessage( ) {
		// Built on each call from the stored fields; a null output appears as the text "null".
		return commandLine + "\nStandard output:\n" + stdOutput + "\nError output:\n"
				+ errOutput;
	}
}
