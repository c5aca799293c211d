/*
 * Turns security strings, which are AND/OR expressions of community names with parentheses, into
 * expression trees and hands them out wrapped in SecurityChecker objects. SecurityParser is a
 * recursive-descent parser over SecurityLexer tokens, and its precedence table makes AND bind
 * tighter than OR. The tree's leaves are CommunityNameNode instances, which ask the UserSecurity
 * from a SecurityEvaluationContext whether the user holds that community. getSecurityChecker
 * caches checkers per string in an LRU map guarded by its own monitor, and falls back to an
 * administrator-only checker for empty or unparseable strings. CommStringParser only checks
 * community strings for syntax and builds nothing.
 */
package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.LRUMap;
import com.rendato.util.expression.ConditionalAndNode;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.io.StringReader;

/**
 * This class can be used to evaluate security strings and/or community strings. All parsed security strings are cached
 * in an LRU map (as the definition of a security string is basically a logical AND/OR of community names, the
 * expected number of unique security strings for a given topology is limited). All parsed community strings are
 * validated but not cached.
 */
public class ModelPrivilegeSecurity implements ContextObject {
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = "com.rendato.ModelPrivilegeSecurity";
    /**
     * This name is registered with DebugLog in the static block below, and debugOn and log use it
     * too, so that module's switch controls this class's tracing.
     */
    public static String DEBUG_MODULE_NAME = "ModelSecurity";

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "MODELSEC", "Model Security", false);
    }

    /**
     * Passed to LRUMap as its size, bounding how many distinct parsed security strings are kept.
     */
    protected static final int MAX_CACHE = 30; // max number of security strings to cache
    /**
     * Shared by every caller that supplies an empty or unparseable string and never cached; it
     * grants access only to users who pass checkAdminPermission.
     */
    protected static final SecurityChecker EMPTY_SEC_CHECKER = new SecurityChecker(new EmptySecurityStringNode());
    protected static final SecurityChecker NO_ACCESS_SEC_CHECKER = new SecurityChecker(new NoAccessSecurityStringNode());


    /**
     * Both arguments are ignored, and the field initializers are the only setup, which is why
     * start and stop do nothing and isStarted reports true at once.
     */
    public ModelPrivilegeSecurity(ApplicationContext context, String id) throws ContextException {
    }

    public void start(ApplicationContext context) throws ContextException {
    }

    public boolean isStarted() {
        return true;
    }

    public void stop() {
    }


    /**
     * Keys are the exact security strings and values are their SecurityChecker instances; every
     * access is inside a block synchronized on this map.
     */
    protected LRUMap secCheckerCache = new LRUMap(MAX_CACHE);

    protected boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
                && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    protected void log(String s) {
        DebugLog.log(DEBUG_MODULE_NAME, "ModelPrivilegeSecurity." + s);
    }

    /**
     * A null or empty string counts as valid because getSecurityChecker maps it to the
     * administrator-only checker. Any other string is valid only if it parses to a non-null node,
     * and any Throwable makes it invalid; nothing is cached here.
     */
    public static boolean isValidSecurityString(String secString) {
        try {
            if (secString == null || secString.length() == 0) {
                return true;
            }

            ExpressionNode node = SecurityParser.parse(secString);
            return (node != null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Unlike security strings, a null or empty community string is invalid. Otherwise validity
     * only means that CommStringParser.parse returned without throwing.
     */
    public static boolean isValidCommunityString(String commString) {
        try {
            if (commString == null || commString.length() <= 0) {
                return false;
            }

            CommStringParser.parse(commString);
            return true;
        } catch (Throwable t) {
            if (CommStringParser.isDebug) {
                t.printStackTrace();
            }
            return false;
        }
    }

    public SecurityChecker getSecurityChecker(String modelSecString) {
        SecurityChecker secChecker = null;
        if (modelSecString != null && modelSecString.length() != 0) {
            // Lookup, parse and insert run under one lock, so two threads asking for the same new
            // string never both parse it, but all parsing is serialised.
            synchronized (secCheckerCache) {
                secChecker = (SecurityChecker) secCheckerCache.get(modelSecString);
                if (secChecker == null) {
                    try {
                        ExpressionNode node = SecurityParser.parse(modelSecString);
                        // A null tree is logged and mapped to the administrator-only checker
                        // without being cached, so the same string is parsed and logged again on
                        // each call; parse failures below behave the same way.
                        if (node == null) {
                            ErrorLog.log("Invalid security string: " + modelSecString);
                            secChecker = EMPTY_SEC_CHECKER;
                        } else {
                            secChecker = new SecurityChecker(node);
                            secCheckerCache.put(modelSecString, secChecker);
                        }
                    } catch (Throwable e) {
                        ErrorLog.logException("Error parsing security string: " + modelSecString + ": ", e, false);
                        secChecker = EMPTY_SEC_CHECKER;
                    }
                }
            }
        } else {
            secChecker = EMPTY_SEC_CHECKER;
        }
        return secChecker;
    }

    static class SecurityParser {
        public static boolean isDebug = false;

        // token ids: -1 end, 1 OR, 2 AND, 4 open paren, 5 close paren
        private static int[][] binaryPrecedenceTable = {
                { 1 }, { 2 } };


        public static ExpressionNode parse(String string)
                throws TypeException {
            if (isDebug) System.err.println("parse: " + string);
            SecurityLexer tokenStream = new SecurityLexer(new StringReader(string));
            // The source string is kept on the lexer so that error messages deeper in the parse
            // can quote it.
            tokenStream.setSourceString(string);
            try {
                ExpressionNode node = parseBinaryExpression(tokenStream, 0);
                // The whole input must be consumed, so "a OR b )" fails here: each level pushes
                // back the close parenthesis and the end token never comes.
                if (tokenStream.nextToken() != -1) {
                    throw new ParseException("Invalid security string: " + string);
                }
                return node;
            } catch (IOException ex) {
                throw new ParseException("IO error parsing security string: " + string, ex);
            }
        }

        /**
         * Each level parses a left operand from the next level. If the following token is one of
         * this level's operators, the right side is parsed at this same level, so chains group to
         * the right; any other token is pushed back for an outer level. Tracing "a OR b AND c":
         * level 0 gets a from level 1, sees OR, then parses "b AND c" at level 0, where level 1
         * builds AND(b, c), giving OR(a, AND(b, c)).
         */
        private static ExpressionNode parseBinaryExpression(SecurityLexer tokenStream,
                                                            int precedenceTableIndex)
                throws IOException, TypeException {
            if (isDebug) System.err.println("parseBinaryExpression begin");
            ExpressionNode node;
            // Index 0 holds OR and index 1 AND, so once the index passes the end of the table a
            // single term is parsed.
            if (precedenceTableIndex < binaryPrecedenceTable.length) {
                node = parseBinaryExpression(tokenStream, precedenceTableIndex + 1);
                if (node != null) {
                    int token = tokenStream.nextToken();
                    if (isDebug) System.err.println("parseBinaryExpression token: " + token
                            + " '" + tokenStream.yytext() + "'");
                    if (token != -1) {
                        boolean found = false;
                        for (int i = 0; !found && i < binaryPrecedenceTable[precedenceTableIndex].length; ++i) {
                            if (token == binaryPrecedenceTable[precedenceTableIndex][i]) {
                                found = true;
                            }
                        }
                        if (found) {
                            ExpressionNode rightNode = parseBinaryExpression(tokenStream, precedenceTableIndex);
                            // An operator with nothing after it, as in "a AND", fails here.
                            if (rightNode == null) {
                                throw new ParseException("Error parsing security string "
                                        + tokenStream.getSourceString() + ": no term after operator");
                            }
                            node = generateBinaryNode(token, node, rightNode);
                        } else {
                            if (isDebug) System.err.println("parseBinaryExpression pushBack token: "
                                    + token + " '" + tokenStream.getText() + "'");
                            tokenStream.pushBack();
                        }
                    }
                    if (isDebug) System.err.println("parseBinaryExpression return: " + node);
                }
            } else {
                node = parseUnaryExpression(tokenStream);
            }
            return node;
        }

        private static ExpressionNode parseUnaryExpression(SecurityLexer tokenStream)
                throws IOException, TypeException {
            if (isDebug) System.err.println("parseUnaryExpression begin");
            ExpressionNode node = null;
            int token = tokenStream.nextToken();
            if (isDebug) System.err.println("parseUnaryExpression token: " + token
                    + " '" + tokenStream.getText() + "'");
            // At the end token no node is produced, and the callers report that as a missing term.
            if (token != -1) {
                // An opening parenthesis is pushed back so parsePrimary can consume it. Any other
                // token is treated as a community name, and generateIdentifierNode throws
                // TypeException if the lexer's object for that token is not a String.
                if (token == 4) {
                    if (isDebug) System.err.println("parseUnaryExpression pushBack token: "
                            + token + " '" + tokenStream.getText() + "'");
                    tokenStream.pushBack();
                    node = parsePrimary(tokenStream);
                    if (node == null) {
                        throw new ParseException("Error parsing security string "
                                + tokenStream.getSourceString() + ": no term after parenthesis");
                    }
                } else {
                    if (isDebug) System.err.println("parseUnaryExpression pushBack token: "
                            + token + " '" + tokenStream.getText() + "'");
                    node = generateIdentifierNode(token, tokenStream.getObject());
                }
            }
            if (isDebug) System.err.println("parseUnaryExpression return: " + node);
            return node;
        }

        private static ExpressionNode parsePrimary(SecurityLexer tokenStream)
                throws IOException, TypeException {
            if (isDebug) System.err.println("parsePrimary begin");
            // Tries a parenthesised group first; if the next token is not an opening parenthesis,
            // it was pushed back and is read again here as a name.
            ExpressionNode node = parseParenthesesPrimary(tokenStream);
            if (node == null) {
                int token = tokenStream.nextToken();
                if (isDebug) System.err.println("parseLiteralPrimary token: " + token
                        + " '" + tokenStream.getText() + "'");
                if (token != -1) {
                    node = generateIdentifierNode(token, tokenStream.getObject());
                }
            }
            if (isDebug) System.err.println("parsePrimary return: " + node);
            return node;
        }

        private static ExpressionNode parseParenthesesPrimary(SecurityLexer tokenStream)
                throws IOException, TypeException {
            if (isDebug) System.err.println("parseParenthesesPrimary begin");
            ExpressionNode node = null;
            int token = tokenStream.nextToken();
            if (isDebug) System.err.println("parseParenthesesPrimary 1 token: " + token
                    + " '" + tokenStream.getText() + "'");
            // Parsing restarts at level 0 inside parentheses, so OR is allowed again within a
            // group that is an operand of AND, as in "a AND (b OR c)".
            if (token == 4) {
                node = parseBinaryExpression(tokenStream, 0);
                if (node == null) {
                    throw new ParseException("Error parsing security string "
                            + tokenStream.getSourceString() + ": no term after parenthesis");
                }
                token = tokenStream.nextToken();
                if (isDebug) System.err.println("parseParenthesesPrimary 2 token: " + token
                        + " '" + tokenStream.getText() + "'");
                // The group must end with a close parenthesis, so "(a OR b" fails here.
                if (token != 5) {
                    throw new ParseException("Error parsing security string "
                            + tokenStream.getSourceString() + ": no close parenthesis");
                }
            } else {
                if (isDebug) System.err.println("parseParenthesesPrimary pushBack token: "
                        + token + " '" + tokenStream.getText() + "'");
                tokenStream.pushBack();
            }
            if (isDebug) System.err.println("parseParenthesesPrimary return: " + node);
            return node;

        }


        /**
         * The token type is not consulted; only the kind of object the lexer attached decides
         * whether a name node is made.
         */
        private static ExpressionNode generateIdentifierNode(int identType, Object identObject)
                throws TypeException {
            if (identObject instanceof String) {
                return new CommunityNameNode((String) identObject);

            } else {
                throw new TypeException("Invalid literal: " + identObject);
            }
        }

        /**
         * Token 2 gives an AND node and token 1 an OR node; any other value gives null, but
         * callers pass only tokens found in the precedence table.
         */
        private static ExpressionNode generateBinaryNode(int opType, ExpressionNode left, ExpressionNode right)
                throws TypeException {
            ExpressionNode result = null;
            if (opType == 2) {
                result = new ConditionalAndNode(left, right);
            } else if (opType == 1) {
                result = new ConditionalOrNode(left, right);
            }
            return result;
        }
    }

    /**
     * Represents an empty security string. It evaluates to true only for administrators.
     */
    static class EmptySecurityStringNode extends ExpressionNode {
        EmptySecurityStringNode() {
            resultType = BooleanType.TYPE;
        }

        public Object evaluate(EvaluationContext context) {
            // The context must be a SecurityEvaluationContext or the cast throws; a missing
            // UserSecurity gives false rather than an exception.
            SecurityEvaluationContext secContext = (SecurityEvaluationContext) context;
            UserSecurity userSec = secContext.getUserSecurity();
            return ((userSec != null && userSec.checkAdminPermission())
                    ? Boolean.TRUE : Boolean.FALSE);
        }

        /**
         * This is a leaf node, so the visitor sees only this node, and its return value is passed
         * back.
         */
        public boolean traverseDepthFirst(ExpressionVisitor visitor)
                throws ExpressionException {
            return visitor.visitNode(this);
        }

        public String toString() {
            return "empty";
        }
    }

    /**
     * Represents a security string in which no one can access. It always evaluates to false.
     */
    static class NoAccessSecurityStringNode extends ExpressionNode {
        NoAccessSecurityStringNode() {
            resultType = BooleanType.TYPE;
        }

        public Object evaluate(EvaluationContext context) {
            return Boolean.FALSE;
        }

        public boolean traverseDepthFirst(ExpressionVisitor visitor)
                throws ExpressionException {
            return visitor.visitNode(this);
        }

        public String toString() {
            return "no access";
        }
    }

    /**
     * Represents the community name literal in a security string.
     */
    static class CommunityNameNode extends ExpressionNode {
        /**
         * Holds the name as the lexer produced it; it is both the permission checked and the text
         * that toString returns.
         */
        String name;

        CommunityNameNode(String name) {
            this.name = name;
            resultType = BooleanType.TYPE;
        }

        public Object evaluate(EvaluationContext context) {
            SecurityEvaluationContext secContext = (SecurityEvaluationContext) context;
            UserSecurity userSec = secContext.getUserSecurity();
            // True only when a user is present and checkPermission accepts this exact name.
            return ((userSec != null && userSec.checkPermission(name))
                    ? Boolean.TRUE : Boolean.FALSE);
        }

        public boolean traverseDepthFirst(ExpressionVisitor visitor)
                throws ExpressionException {
            return visitor.visitNode(this);
        }

        public String toString() {
            return name;
        }
    }

    static class CommStringParser {
        public static boolean isDebug = false;

        /**
         * Accepts one or more communities separated by token 1 and then requires the end token. A
         * trailing separator fails inside parseCommunity, and any other leftover token fails here.
         * For example, the tokens 3, 2, 4, 1, 4, 2, 4, -1 form two communities and pass.
         */
        public static void parse(String string)
                throws TypeException {
            if (isDebug) System.err.println("parse: " + string);
            // Validation only: tokens are read and checked, but nothing is returned or kept.
            CommStringLexer tokenStream = new CommStringLexer(new StringReader(string));
            tokenStream.setSourceString(string);
            try {
                int token;
                do {
                    parseCommunity(tokenStream);
                    token = tokenStream.nextToken();
                } while (token == 1);
                if (token != -1) throw new ParseException("Invalid comm string: " + string);
            } catch (IOException ex) {
                throw new ParseException("IO error parsing comm string: " + string, ex);
            }

        }

        private static void parseCommunity(CommStringLexer tokenStream)
                throws IOException, TypeException {
            if (isDebug) System.err.println("parseCommunity begin");
            int token = tokenStream.nextToken();
            // A community must start with token 3 or 4, then have token 2 and then token 4, which
            // the error messages call a comma and a digit. Each missing piece has its own message.
            if (token == 3 || token == 4) {
                if (isDebug) System.err.println("  parsed security string: " + tokenStream.getObject());
                token = tokenStream.nextToken();
                if (token == 2) {
                    if (isDebug) System.err.println("  parsed comma");
                    token = tokenStream.nextToken();
                    if (isDebug) System.err.println("  parsed digit: " + tokenStream.getObject());
                    if (token != 4) {
                        throw new ParseException("Error parsing comm string "
                                + tokenStream.getSourceString() + ": expecting digit");
                    }
                } else {
                    throw new ParseException("Error parsing comm string "
                            + tokenStream.getSourceString() + ": expecting comma");
                }
            } else {
                throw new ParseException("Error parsing comm string "
                        + tokenStream.getSourceString() + ": expecting community name");
            }
            if (isDebug) System.err.println("parseCommunity end");
        }
    }
}
