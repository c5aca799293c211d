package com.ca.sam.common;

import com.rendato.util.log.DebugLog;

/**
 * Class to implement a string tokenizer that can handle whitespace equoted
 * arguments.
 *
 */
public class CommandStringTokenizer {

    /**
     * Name under which this class registers with DebugLog and later asks whether its debug output
     * is on; both uses must agree.
     */
    public static final String DEBUG_MODULE_NAME = "CommandStringTokenizer";

    static {

        DebugLog.addModule(CommandStringTokenizer.DEBUG_MODULE_NAME,
                           "COMMANDSTRINGTOKENIZER",
                           "Command String Tokenizer",
                           false);
    }

    private String command;
    /**
     * Scan position, kept between calls so each getNext continues after the previous argument's
     * terminator.
     */
    private int currentIndex = 0;
    /**
     * While true, backslashes are copied as ordinary characters; only arguments after the first
     * honour escapes.
     */
    private boolean parsingFirstToken = true;

    /**
     * Constructs a command string tokenizer for the specified string.
     * 
     * @param cmd  the string to be parsed; it is trimmed.
     */
    public CommandStringTokenizer(String cmd) {

        // We trim the command string
        command = cmd.trim();
    }

    /**
     * Called to get the next token from the command string. This is the method
     * that implements how the tokens are determined along with how to handle
     * white space equoted args.
     * 
     * @return the next token or null if there aren't any 
     */
    public String getNext() {

        // Stays null unless at least one character is collected, so both the end of input and an
        // empty quoted argument give null. For a "" b the second call returns null although b is
        // still unread.
        String arg = null;
        StringBuffer argBuffer = new StringBuffer();
        // Terminator of the current argument; a blank unless a quote switches it.
        char token = ' ';   // Default token for arguments is whitespace

        if ( command != null && command.length() > 0 ) {

            // Ignore any leading whitespace
            while ( currentIndex < command.length()
                    && command.charAt(currentIndex) == ' ' ) {

                currentIndex++;
            }

            // Handle equoted args
            if ( isQuote() ) {

                // An opening quote is consumed and the argument then runs to the next quote,
                // keeping blanks inside it.
                token = '\"';
                currentIndex++;
            }

            boolean foundToken = false;
            // Reset on every call, so an href tag only protects characters within one argument.
            boolean inHref = false;

            while ( !foundToken && currentIndex < command.length() ) {

                // A quote in the middle of an unquoted argument also switches the terminator and
                // is dropped: ab"c d" e yields abc d, then e.
                if ( !inHref && isQuote() && token != '\"' ) {

                    token = '\"';
                    currentIndex++;

                    if ( currentIndex >= command.length() ) {

                        break;
                    }
                }

                char currentChar = command.charAt(currentIndex);

                // The terminator is never appended; the index advance at the loop end steps past
                // it. Inside an href a terminator is kept as text.
                if ( !inHref && currentChar == token ) {

                    foundToken = true;

                    if ( CommandStringTokenizer.this.debugOn() ) {

                        CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): Found token='"
                                                             + token
                                                             + "'");
                        CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): argBuffer="
                                                             + argBuffer);
                    }
                } else if ( !parsingFirstToken && currentChar == '\\'
                            && currentIndex + 1 < command.length()
                            && command.charAt(currentIndex + 1) != '\\' ) {

                    // We encountered an escape character and not 2 escape characters
                    currentIndex++;

                    if ( currentIndex < command.length() ) {

                        // The escaped character is kept even if it is a quote or blank, and the
                        // backslash is dropped. A backslash before another backslash is copied as
                        // is, so \\n yields \n; a final backslash is also kept.
                        argBuffer.append(command.charAt(currentIndex));

                        if ( CommandStringTokenizer.this.debugOn() ) {

                            CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): argBuffer="
                                                                 + argBuffer);
                        }
                    }
                } // Inside an <a href ...>...</a> tag the token character does not end the argument
                else if ( currentChar == '<' ) {

                    // A closing tag is only looked for with at least one character after it; one
                    // that ends the input changes nothing since the loop stops there anyway.
                    if ( inHref && currentIndex + 4 < command.length() ) {

                        if ( command.substring(currentIndex, currentIndex + 4).equals("</a>") ) {

                            // end of href
                            inHref = false;

                            if ( CommandStringTokenizer.this.debugOn() ) {

                                CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): end of HREF at index "
                                                                     + currentIndex);
                            }
                        }
                    } else if ( currentIndex + 10 < command.length()
                                && command.substring(currentIndex, currentIndex + 7)
                                        .equals("<a href") ) {

                        inHref = true;

                        if ( CommandStringTokenizer.this.debugOn() ) {

                            CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): enter HREF at index "
                                                                 + currentIndex);
                        }
                    }

                    // Add the token to the buffer
                    argBuffer.append(currentChar);

                    if ( CommandStringTokenizer.this.debugOn() ) {

                        CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): argBuffer="
                                                             + argBuffer);
                    }
                } else {

                    // Add the token to the buffer
                    argBuffer.append(currentChar);

                    if ( CommandStringTokenizer.this.debugOn() ) {

                        CommandStringTokenizer.this.debugLog("CommandStringTokenizer(getNext): argBuffer="
                                                             + argBuffer);
                    }
                }

                currentIndex++;

            } // end while
        }

        // Get the token string from the buffer
        String argString = argBuffer.toString();

        if ( argString.length() > 0 ) {

            // Return the token
            arg = argString;
        }

        // Cleared after any call, even one returning null, so escapes apply from the second call
        // on.
        parsingFirstToken = false;

        return arg;

    }

    /**
     * Called to get the first token and reset the variables used in parsing. 
     * 
     * @return the first token
     */
    public String getFirst() {

        // Reset the current index;
        currentIndex = 0;
        // Restarting also restores the first-token rule, so a repeated scan yields the same
        // arguments.
        parsingFirstToken = true;

        // Return the first value
        return getNext();

    }

    /**
     * Called to determine if the current character is a quote character.
     * 
     * @return true if a quote character, otherwise false
     */
    private boolean isQuote() {

        boolean isquote = false;
        char currChar;

        // Past the end nothing is a quote, so callers may probe without their own bounds check.
        if ( currentIndex < command.length() ) {

            // Get the current char
            currChar = command.charAt(currentIndex);

            if ( CommandStringTokenizer.this.debugOn() ) {

                CommandStringTokenizer.this.debugLog("CommandStringTokenizer(isQuote): currChar="
                                                     + currChar);
            }

            if ( currChar == '\"' ) {

                if ( CommandStringTokenizer.this.debugOn() ) {

                    CommandStringTokenizer.this.debugLog("CommandStringTokenizer(isQuote): Found start quote!");
                }

                isquote = true;
            }
        }

        return isquote;
    }

    /**
     * Used to determine if debug is on.
     * @return true if debug is on otherwise false
     */
    private boolean debugOn() {

        // Logging needs both a global debug level and this module to be enabled.
        return ( DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX )
                && DebugLog.debugOn(CommandStringTokenizer.DEBUG_MODULE_NAME);
    }

    /**
     * Used to log a message to the debug log.
     * 
     * @param debugInfo  the message information
     */
    private void debugLog(String debugInfo) {

        DebugLog.log(CommandStringTokenizer.DEBUG_MODULE_NAME, debugInfo);
    }

}
