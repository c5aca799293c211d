package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the tokens the security string lexers share: white space is skipped, each operator
 * character is a token of its own, and any other run of characters is a word.
 */
abstract class StringLexer {
    private final Reader reader;
    private String sourceString;
    /** The next character, or -2 if none has been read ahead. */
    private int lookahead = -2;
    /** The text of the token last read; "" at the end. */
    protected String text = "";

    protected StringLexer(Reader reader) {
        this.reader = reader;
    }

    public void setSourceString(String sourceString) {
        this.sourceString = sourceString;
    }

    public String getSourceString() {
        return sourceString;
    }

    private int read() throws IOException {
        if (lookahead != -2) {
            int c = lookahead;
            lookahead = -2;
            return c;
        }
        return reader.read();
    }

    /**
     * Reads the next token into text.
     *
     * @return -1 at the end, the operator character, or 0 for a word
     */
    protected int readToken(String operators) throws IOException {
        int c = read();
        while (c != -1 && Character.isWhitespace((char) c)) {
            c = read();
        }
        if (c == -1) {
            text = "";
            return -1;
        }
        if (operators.indexOf(c) >= 0) {
            text = String.valueOf((char) c);
            return c;
        }
        StringBuffer buffer = new StringBuffer();
        while (c != -1 && !Character.isWhitespace((char) c) && operators.indexOf(c) < 0) {
            buffer.append((char) c);
            c = read();
        }
        lookahead = c;
        text = buffer.toString();
        return 0;
    }
}
