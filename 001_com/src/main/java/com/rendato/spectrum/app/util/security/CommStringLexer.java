package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokens of a community string, a list of communities "name,level" separated by ";", such as
 * "public,1;ops,2": -1 end, 1 ";" (between communities), 2 ",", 3 name, 4 digits (a level, or a
 * name made of digits). A name is any run of characters other than white space, "," and ";".
 */
public class CommStringLexer extends StringLexer {
    private int token;

    public CommStringLexer(Reader reader) {
        super(reader);
    }

    public int nextToken() throws IOException {
        int c = readToken(";,");
        token = (c == -1) ? -1 : (c == ';') ? 1 : (c == ',') ? 2 : text.chars().allMatch(Character::isDigit) ? 4 : 3;
        return token;
    }

    /**
     * The text of the current name or digits token, or null for a separator or the end.
     */
    public Object getObject() {
        return (token == 3 || token == 4) ? text : null;
    }
}
