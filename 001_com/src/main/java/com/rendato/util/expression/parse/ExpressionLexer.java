/*
 * Turns expression text into a list of typed tokens for the parser, always ending with an EOF
 * token. tokenize scans left to right, skipping white space while tracking the line and column,
 * then treats the next character as the start of an identifier, an integer, a quoted string or an
 * operator. parseInteger converts integer literals to Integer or Long, and string escapes are
 * resolved while scanning. Each Token keeps its type, raw text, literal value and 1-based line and
 * column, and serves as the ParsePosition in error messages.
 */
package com.rendato.util.expression.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits expression text into tokens. The operator token numbers are those that
 * ParseContext.generateBinaryNode takes.
 */
class ExpressionLexer
{
  static final int EOF = -1;
  static final int OR = 1;
  static final int AND = 2;
  static final int NOT = 3;
  static final int LPAREN = 4;
  static final int RPAREN = 5;
  static final int LT = 6;
  static final int LE = 7;
  static final int GT = 8;
  static final int GE = 9;
  static final int EQ = 10;
  static final int NE = 11;
  static final int COMMA = 12;
  static final int DOT = 13;
  static final int IDENTIFIER = 14;
  static final int INTEGER = 15;
  static final int STRING = 16;

  /**
   * A token, which is also the parse position of the nodes generated for it.
   */
  static class Token extends ParsePosition
  {
    final int type;
    final String text;
    /** Integer or Long for an integer literal, the unescaped String for a string literal. */
    final Object value;
    /**
     * Line and column are 1-based and point at the token's first character.
     */
    final int line;
    final int column;

    Token( int newType, String newText, Object newValue, int newLine, int newColumn )
    {
      this.type = newType;
      this.text = newText;
      this.value = newValue;
      this.line = newLine;
      this.column = newColumn;
    }

    public String getText()
    {
      return this.text;
    }

    public int lineno()
    {
      return this.line;
    }

    public int column()
    {
      return this.column;
    }
  }

  /**
   * Returns the tokens of the text, ending with an EOF token.
   *
   * @throws ParseException for a character that starts no token, an unterminated string or an
   *   integer out of range.
   */
  static List tokenize( String text ) throws ParseException
  {
    List tokenList = new ArrayList();
    int line = 1;
    int lineStart = 0;
    int index = 0;
    int length = text.length();
    while ( true )
    {
      // skip white space, counting lines
      while ( index < length && Character.isWhitespace( text.charAt( index ) ) )
      {
        if ( text.charAt( index ) == '\n' )
        {
          line++;
          lineStart = index + 1;
        }
        index++;
      }
      // Column counts from the character after the last newline, so for "a\n  b" the token b at
      // index 4 with lineStart 2 gets column 3.
      int column = index - lineStart + 1;
      if ( index >= length )
      {
        tokenList.add( new Token( EOF, "", null, line, column ) );
        return tokenList;
      }

      int start = index;
      char c = text.charAt( index );
      // One character of lookahead for the two-character operators; '\0' past the end matches none
      // of them.
      char next = (index + 1 < length) ? text.charAt( index + 1 ) : '\0';
      int type;
      Object value = null;
      if ( Character.isJavaIdentifierStart( c ) )
      {
        while ( index < length && Character.isJavaIdentifierPart( text.charAt( index ) ) )
        {
          index++;
        }
        type = IDENTIFIER;
      }
      else if ( Character.isDigit( c ) )
      {
        // The run takes letters as well as digits so "0x1F" stays one token; "12abc" is also taken
        // whole and then fails in parseInteger instead of splitting into an integer and an
        // identifier.
        while ( index < length && Character.isLetterOrDigit( text.charAt( index ) ) )
        {
          index++;
        }
        type = INTEGER;
        value = parseInteger( text.substring( start, index ), line, column );
      }
      else if ( c == '"' )
      {
        StringBuffer buffer = new StringBuffer();
        index++;
        while ( index < length && text.charAt( index ) != '"' )
        {
          char s = text.charAt( index++ );
          // After a backslash, n, t and r become control characters and any other character, such
          // as '"' or '\\', is kept as is, so \" does not close the string; a trailing backslash
          // at the end of the text is kept and the string is reported unterminated.
          if ( s == '\\' && index < length )
          {
            s = text.charAt( index++ );
            if ( s == 'n' )
            {
              s = '\n';
            }
            else if ( s == 't' )
            {
              s = '\t';
            }
            else if ( s == 'r' )
            {
              s = '\r';
            }
          }
          buffer.append( s );
        }
        if ( index >= length )
        {
          // The reported text runs from the opening quote to the end of the input.
          throw new ParseException( ExpressionParser.class.getName() + ".UNTERMINATED_STRING",
            text.substring( start ), line, column );
        }
        // Steps past the closing quote; the token text keeps the quotes and escapes, while value
        // holds the unescaped string.
        index++;
        type = STRING;
        value = buffer.toString();
      }
      else
      {
        // Each two-character operator is tested before its one-character prefix, so "<=" is never
        // read as "<" then "="; a lone '=', '|' or '&' reaches the error branch.
        index++;
        if ( c == '|' && next == '|' )
        {
          type = OR;
          index++;
        }
        else if ( c == '&' && next == '&' )
        {
          type = AND;
          index++;
        }
        else if ( c == '=' && next == '=' )
        {
          type = EQ;
          index++;
        }
        else if ( c == '!' && next == '=' )
        {
          type = NE;
          index++;
        }
        else if ( c == '<' && next == '=' )
        {
          type = LE;
          index++;
        }
        else if ( c == '>' && next == '=' )
        {
          type = GE;
          index++;
        }
        else if ( c == '!' )
        {
          type = NOT;
        }
        else if ( c == '<' )
        {
          type = LT;
        }
        else if ( c == '>' )
        {
          type = GT;
        }
        else if ( c == '(' )
        {
          type = LPAREN;
        }
        else if ( c == ')' )
        {
          type = RPAREN;
        }
        else if ( c == ',' )
        {
          type = COMMA;
        }
        else if ( c == '.' )
        {
          type = DOT;
        }
        else
        {
          // Any other character, including '-' and '+', starts no token.
          throw new ParseException( ExpressionParser.class.getName() + ".INVALID_CHARACTER",
            String.valueOf( c ), line, column );
        }
      }
      tokenList.add( new Token( type, text.substring( start, index ), value, line, column ) );
    }
  }

  /**
   * Decimal or "0x" hexadecimal. As in Java, a hexadecimal literal of up to 32 bits is an int
   * ("0xffffffff" is -1); larger values are longs.
   */
  private static Number parseInteger( String text, int line, int column ) throws ParseException
  {
    try
    {
      long value;
      boolean hex = text.startsWith( "0x" ) || text.startsWith( "0X" );
      if ( hex )
      {
        // "0x" with no digits, or more than 63 bits of hex, throws NumberFormatException here and
        // becomes INVALID_NUMBER.
        value = Long.parseLong( text.substring( 2 ), 16 );
        // With the upper 32 bits clear the value is narrowed as a two's complement int: 0xffffffff
        // is 4294967295, cast to -1; 0x100000000 stays a Long.
        if ( (value & 0xFFFFFFFF00000000L) == 0 )
        {
          return new Integer( (int)value );
        }
      }
      else
      {
        value = Long.parseLong( text );
      }
      // Decimal values in int range become Integer; 2147483648 becomes a Long, as does any hex
      // value reaching this point.
      if ( value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE )
      {
        return new Integer( (int)value );
      }
      return new Long( value );
    }
    catch (NumberFormatException e)
    {
      throw new ParseException( ExpressionParser.class.getName() + ".INVALID_NUMBER", text, line, column, e );
    }
  }
}
