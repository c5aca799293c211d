package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokens of a community string, a list of communities "name,level" separated by ";", such as
 * "public,1;ops,2": -1 end, 1 ";" (between communities), 2 ",", 3 name, 4 digits (a level, or a
 * name made of digits). A name is any run of characters other than white space, "," and ";".
 */
public class CommStringLexer {
    private final Reader reader;
    private String sourceString;
    /** The next character, or -2 if none has been read ahead. */
    private int lookahead = -2;
    private int token;
    private String text = "";

    public CommStringLexer(Reader reader) {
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
        int c = read();
        while (c != -1 && Character.isWhitespace((char) c)) {
            c = read();
        }
        if (c == -1) {
            text = "";
            token = -1;
        } else if (c == ';' || c == ',') {
            text = String.valueOf((char) c);
            token = (c == ';') ? 1 : 2;
        } else {
            StringBuffer buffer = new StringBuffer();
            boolean digits = true;
            while (c != -1 && !Character.isWhitespace((char) c) && c != ';' && c != ',') {
                digits = digits && Character.isDigit((char) c);
                buffer.append((char) c);
                c = read();
            }
            lookahead = c;
            text = buffer.toString();
            token = digits ? 4 : 3;
        }
        return token;
    }

    /**
     * The text of the current name or digits token, or null for a separator or the end.
     */
    public Object getObject() {
        return (token == 3 || token == 4) ? text : null;
    }
}
