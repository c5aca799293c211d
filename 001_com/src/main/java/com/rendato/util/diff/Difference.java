package com.rendato.util.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * One change parsed from diff-style output: a type, a start line, a length, and the line counts
 * recorded for each side.
 */
public class Difference 
{
  /** The 'delete' type for a difference object. */
  public final static int DELETE = 0;

  /** The 'add' type for a difference object. */
  public final static int ADD = 1;

  /** The 'change' type for a difference object. */
  public final static int CHANGE = 2;

  private static Difference[] EMPTY_LIST = new Difference[0];
  
  private int type = 0;
  private int start = 0;
  private int length = 0;
  private int origLLength = 0;
  private int origRLength = 0;

  /**
   * Offset past the one-letter command prefix, so "d12 3" yields start "12" and count "3".
   */
  private static int LINE_POS = 1;

  /**
   *
   *  The <code>Difference</code> constructor initializes all member variables to the
   *  given values
   *
   *
   */
  public Difference( int type, int start, int length, int origLLength, int origRLength )
  {
    // Only DELETE, ADD and CHANGE (0 to 2) are accepted.
    if( type > 2 || type < 0 )
    {
      throw new IllegalArgumentException( "Bad Difference type = " + type );
    }

    this.type = type;
    this.start = start;
    this.length = length;
    this.origLLength = origLLength;
    this.origRLength = origRLength;
  }

  /**
   * Gets the value of type
   * @return one of {@link #DELETE}, {@link #ADD}, or {@link #CHANGE}.
   */
  public int getType()
  {
    return type;
  }

  /**
   * Gets the value of start
   *
   * @return start
   */
  public int getStart()
  {
    return start;
  }

  /**
   * Gets the value of length
   *
   * @return length
   */
  public int getLength()
  {
    return length;
  }

  /**
   * Gets the value of origLLength
   *
   * @return origLLength
   */
  public int getLeftOrigLength()
  {
    return origLLength;
  }

  /**
   * Gets the value of origRLength
   *
   * @return origRLength
   */
  public int getRightOrigLength()
  {
    return origRLength;
  }

  /**
   * Converts to String
   * @return Returns the String Diff Result information
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( "\n----Difference: " );
    buf.append( "\n  type = " );
    buf.append( ( type == Difference.ADD ? "ADD" : ( type == Difference.DELETE ? "DELETE" : "CHANGE" ) ) );
    buf.append( "\n  start = " );
    buf.append( start );
    buf.append( "\n  length = " );
    buf.append( length );
    buf.append( "\n  origLLength = " );
    buf.append( origLLength );
    buf.append( "\n  origRLength = " );
    buf.append( origRLength );
    buf.append( "\n" );
    buf.append( "----" );
    return buf.toString();
  }

  /**
   * Get diffs from the given parse diffs text. 
   * 
   * @param parseDiffs the diff output to parse.
   * @return Difference diff information.
   */
  public static Difference[] getDiffs( String parseDiffs )
  {
    // Null or empty input returns the shared zero-length array, not a new one.
    if( parseDiffs == null || parseDiffs.length() <= 0 ) {
      return EMPTY_LIST;
    }
     
    List diffs = new ArrayList();
    
    // Lines are trimmed. Lines starting with neither 'd' nor 'a' are not parsed as commands.
    String[] tokens = parseDiffs.split( "\\n" );
    for( int current = 0; current < tokens.length; ++current )
    {
      String line = tokens[current].trim();
      String next_line = null;
      if( ( current + 1 ) < tokens.length )
      {
        next_line = tokens[current + 1].trim();
      }
      
      String[] line_tok = line.split( " " );
      
      if( line.indexOf( 'd' ) == 0 )
      {
        boolean delete = true;
        
        // A "d" line directly followed by an "a" line that starts before the deleted range ends is
        // merged into one CHANGE. For "d5 2" then "a6 3", delete_end is 7 and 6 < 7, so the result
        // is start 5, length max(2,3) = 3, left length 3, right length 2.
        if( next_line != null && next_line.indexOf( 'a' ) == 0 )
        {
          int type = Difference.CHANGE;
          
          String[] nextline_tok = next_line.split( " " );
          
          int nextline_num = new Integer( nextline_tok[0].substring( LINE_POS ) )
            .intValue();
          int nextnum_lines = new Integer( nextline_tok[1] ).intValue();
          
          int num_lines = new Integer( line_tok[1] ).intValue();
          int line_num = new Integer( line_tok[0].substring( LINE_POS ) )
            .intValue();
          int delete_end = line_num + num_lines;
          
          if( nextline_num < ( delete_end ) )
          {
            int new_num_lines = Math.max( num_lines, nextnum_lines );
            
            // Moves onto the "a" line. The loop then advances by nextnum_lines, so the outer
            // ++current resumes after the added text lines.
            ++current;
            
            int max_line = current + nextnum_lines;
            for( int pos = current + 1; pos <= max_line; )
            {
              ++pos;
              ++current;
            }
            
            Difference diff = new Difference( type, line_num, new_num_lines,
              nextnum_lines, num_lines );
            diffs.add( diff );
            
            delete = false;
          }
        }
        
        // A plain delete carries no text lines, so handleLine returns current unchanged.
        if( delete )
        {
          int type = Difference.DELETE;
          
          current = handleLine( line_tok, type, diffs, current );
        }
      }
      else if( line.indexOf( 'a' ) == 0 )
      {
        int type = Difference.ADD;
        
        // handleLine skips the text lines that follow an "a" command.
        current = handleLine( line_tok, type, diffs, current );
      }
    }
    
    return (Difference[])diffs.toArray( new Difference[diffs.size()] );
  }

  /**
   * Records the difference described by the given line tokens.
   *
   * @return the position of the last line belonging to this difference
   */
  private static int handleLine( String[] line_tok, int type, List diffs,
    int current )
  {
    // A token without a number throws NumberFormatException. A line without a count token throws
    // ArrayIndexOutOfBoundsException.
    int line_num = new Integer( line_tok[0].substring( LINE_POS ) ).intValue();
    int num_lines = new Integer( line_tok[1] ).intValue();
    
    int ret_pos = current;
    if( type == Difference.CHANGE || type == Difference.ADD )
    {
      if( type == Difference.CHANGE )
      {
        ++ret_pos; // current line is ---.  Move to next line.
      }
      // Returns the index of the last text line. For "a3 2" found at index 4, this returns 6.
      int max_line = ret_pos + num_lines;
      for( int pos = ret_pos + 1; pos <= max_line; ) // Process lines in add
      {
        ++pos;
        ++ret_pos;
      }
    }
    // A single-sided difference records the same count as length and as both side lengths.
    Difference diff = new Difference( type, line_num, num_lines, num_lines,
      num_lines );
    diffs.add( diff );
    
    return ret_pos;
  }

}
