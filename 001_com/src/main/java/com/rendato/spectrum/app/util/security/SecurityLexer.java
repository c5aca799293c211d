package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokens of a security string, a logical expression of community names such as
 * "a1b2 | (c3d4 &amp; e5f6)": -1 end, 1 "|" (or), 2 "&amp;" (and), 3 community name, 4 "(", 5 ")".
 * A community name is any run of characters other than white space and those operators. One
 * token can be pushed back.
 */
public class SecurityLexer extends StringLexer {
    private int token;
    private boolean pushedBack = false;

    public SecurityLexer(Reader reader) {
        super(reader);
    }

    public int nextToken() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            return token;
        }
        int c = readToken("|&()");
        token = (c == -1) ? -1 : (c == '|') ? 1 : (c == '&') ? 2 : (c == '(') ? 4 : (c == ')') ? 5 : 3;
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
