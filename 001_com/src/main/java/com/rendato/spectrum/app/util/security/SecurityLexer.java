package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokens of a security string, a logical expression of community names such as
 * "a1b2 | (c3d4 &amp; e5f6)": -1 end, 1 "|" (or), 2 "&amp;" (and), 3 community name, 4 "(", 5 ")".
 * A community name is any run of characters other than white space and those operators. One
 * token can be pushed back.
 */
public class SecurityLexer {
    private final Reader reader;
    private String sourceString;
    /** The next character, or -2 if none has been read ahead. */
    private int lookahead = -2;
    private int token;
    private String text = "";
    private boolean pushedBack = false;

    public SecurityLexer(Reader reader) {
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

    public int nextToken() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            return token;
        }
        int c = read();
        while (c != -1 && Character.isWhitespace((char) c)) {
            c = read();
        }
        if (c == -1) {
            text = "";
            token = -1;
        } else if (c == '|' || c == '&' || c == '(' || c == ')') {
            text = String.valueOf((char) c);
            token = (c == '|') ? 1 : (c == '&') ? 2 : (c == '(') ? 4 : 5;
        } else {
            StringBuffer buffer = new StringBuffer();
            while (c != -1 && !Character.isWhitespace((char) c)
                    && c != '|' && c != '&' && c != '(' && c != ')') {
                buffer.append((char) c);
                c = read();
            }
            lookahead = c;
            text = buffer.toString();
            token = 3;
        }
        return token;
    }

    /**
     * Makes the next nextToken() return the current token again.
     */
    public void pushBack() {
        pushedBack = true;
    }

    /**
     * The community name of the current token as a String, or null for an operator or the end.
     */
    public Object getObject() {
        return (token == 3) ? text : null;
    }

    public String getText() {
        return text;
    }

    public String yytext() {
        return text;
    }
}
