/*
 * Loads a text file into memory as a vector of lines, lets callers edit or query those lines by
 * 1-based line number, exact whitespace-separated token, substring or regular expression, and then
 * writes the lines back out. The constructor reads the input file at once, and every edit changes
 * only the in-memory vector until dumpDataToAppropriateFile writes it to the output file, or back
 * over the input file when no output name was given. Errors are printed to standard output and
 * swallowed rather than thrown. A failed read leaves the line vector null, so later calls fail
 * inside their own catch blocks and do nothing, except size, which has no catch.
 */
package com.rendato.util.install;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

public class ScriptFileParser
{
	//-----------------------------------------------------------------------
	//	Member Data
	//-----------------------------------------------------------------------
	private String		strFilename							= null;
	/**
	 * Each element is one String line without its terminator; null after a failed read.
	 */
	private Vector<Object>		lines									= null;
	String				strInputFilename							= null;
	String				strOutputFilename							= null;
	
	//-----------------------------------------------------------------------
	//	Constructors
	//-----------------------------------------------------------------------
	public ScriptFileParser(String inputFilename)
	{
		this(inputFilename, null);
	}


	/* Creates a vector that loads the contents of the input file. The
	   parser's load function modifies the vector which then transfers,
		 upon calling "dumpDataToAppropriateFile() " the data to the output
		 file.
	*/
	public ScriptFileParser(String inputFilename, String outputFilename)
	{
		try
		{
			if (null != inputFilename)
				this.strFilename = inputFilename;
			// The read happens before strFilename is switched, so the input file is read and the
			// output file is the one later written; with a null input name the read fails and
			// lines becomes null.
			dumpInputFileToVector();
			if (null != outputFilename)
				this.strFilename = outputFilename;
		}

		catch (Exception ex)
		{
			System.out.println("Exception in ScriptFileParser: " + ex.toString());
		}
	}

	//-----------------------------------------------------------------------
	//	dumpInputFileToVector( ) load the contents of the file named by
	//	strFilename into a vector.
	//-----------------------------------------------------------------------
	private Vector<Object> dumpInputFileToVector( )
	{
		try
		{
			// Uses the platform default charset, the same one getBytes uses when the lines are
			// written back.
			BufferedReader	br			= new BufferedReader(new InputStreamReader(new FileInputStream(this.strFilename)));
			this.lines = new Vector<Object>(1);
			String					line		= null;
			boolean					eof			= false;
			
			while (!eof)
			{
				line = br.readLine();
				if (null == line)
					eof = true;
				else
					this.lines.addElement(line);
			}
			
			br.close();						
		}

		catch (Exception ex)
		{
			System.out.println("Exception in dumpInputFileToVector: " + ex.toString());
			// A null vector marks the failed load; the public methods then hit a
			// NullPointerException, which their own catch blocks print.
			lines = null;
		}
		
		return lines;
	}

	//-----------------------------------------------------------------------
	//	size( )
	//-----------------------------------------------------------------------
	public int size( )
	{
		// Has no catch, so after a failed load the NullPointerException reaches the caller.
		return lines.size();	
	}

	//-----------------------------------------------------------------------
	//	appendToFile
	//-----------------------------------------------------------------------
	public void appendToFile(String[] values)
	{
		try
		{
			// Appends in array order after the current last line; a null array is caught and
			// printed with nothing added.
			for (int i = 0; i < values.length; i++)
				lines.addElement(values[i]);
		}

		catch (Exception ex) 
		{
			System.out.println("Exception in appendToFile: " + ex.toString());
		}
	}
	
  //-----------------------------------------------------------------------
	//	insertLineAt(int line, String value)
	//-----------------------------------------------------------------------
	public void insertLineAt(int lineNumber, String value)
	{
		try
		{
			if (null == value)
			{
				System.out.println("Error: <value> parameter passed in is null.");
				return;
			}

			else
			{
				// lineNumber is 1-based, so the valid range is 1 to size()+1: insertLineAt(1, v)
				// puts v before the first line and size()+1 appends it; outside that range the
				// index exception is printed and nothing is inserted.
				lines.insertElementAt(value, lineNumber - 1);
			}
		}

		catch (Exception ex)
		{
			System.out.println("Exception in insertLineAt: " + ex.toString());
		}
	}
	
  //-----------------------------------------------------------------------
	//	returnLineAt(int lineNumber)
	//-----------------------------------------------------------------------
	public String returnLineAt(int lineNumber)
	{
		String value = null;
		
		try
		{
			String line = null;
			// 1-based like insertLineAt; an out-of-range number or a failed load returns null
			// instead of a line.
			line = (String)lines.elementAt(lineNumber - 1);
			return line.trim();
		}

		catch (Exception ex)
		{
			System.out.println("Exception in returnLineAt: " + ex.toString());
			return value;
		}
	}
	
  //-----------------------------------------------------------------------
	//	searchAndInsertLine(String token, String value);
	//-----------------------------------------------------------------------
	public void searchAndInsertLine(String token, String value)
	{
		try
		{
			if (null != token && null != value)
			{
				StringTokenizer		tokenizer				= null;
				String							line						= null;
				String 							tokenizedString	= null;
	
				// Set the new vector.
				Vector<Object> temp = new Vector<Object>(1);
				// i is the next write position in temp and always equals temp.size(), so each
				// insertElementAt acts as an append.
				int len = lines.size();
				int i = 0;
				
				for (int j = 0; j < len; j++)
				{
					line = (String)lines.elementAt(j);
					StringBuffer buffer = new StringBuffer();
					line = line.trim();
					boolean bFirstTime = true;
					// Every line is rebuilt from its whitespace-separated tokens joined by single
					// spaces, so indentation and repeated blanks are lost on all lines, not only
					// on those that match.
					tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens())
					{
						if (!bFirstTime)
							buffer.append(" ");
						bFirstTime = false;
						tokenizedString = tokenizer.nextToken();
						// Insert it here.
						if (0 == tokenizedString.compareTo(token))
						{
							// On an exact token match, the text before the token becomes its own
							// line, value follows as a new line, and the token starts the next
							// line: "a b KEY c" with token KEY and value V gives "a b", "V", "KEY
							// c"; if KEY is the first token, only "V" goes before the line.
							if (buffer.toString().trim().length() > 0)
								temp.insertElementAt(buffer.toString().trim(), i++);
							temp.insertElementAt(value, i);
							buffer = new StringBuffer();
							i++;
						}
						buffer.append(tokenizedString);
					}
					// The remaining buffer is always emitted, so a blank input line stays as an
					// empty line and line order is kept.
					temp.insertElementAt(buffer.toString(), i);
					i++;
				}
				// Set the new lines vector.
				this.lines = temp;
		  }
		  
	  	else
	  	{
	  		System.out.println("Error: <token> or <value> parameter passed in is null.");
	  	}
	  }

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndInsertLine: " + ex.toString());
		}
	}
	
  //-----------------------------------------------------------------------
	//	searchAndReplace(String token, String value);
	//-----------------------------------------------------------------------
	public void searchAndReplace(String token, String value)
	{
		try
		{
			if (null != token && null != value)
			{
				StringTokenizer		tokenizer				= null;
				String							line						= null;
				String 							tokenizedString	= null;
	
				int len = lines.size();
				
				for (int i = 0; i < len; i++)
				{
					line = (String)lines.elementAt(i);
					StringBuffer buffer = new StringBuffer();
					line = line.trim();
					boolean bFirstTime = true;
					// Only whole tokens that equal token exactly are replaced, but every line is
					// still re-joined with single spaces: "a  KEY\tb" becomes "a V b".
					tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens())
					{
						if (!bFirstTime)
							buffer.append(" ");
						bFirstTime = false;
						tokenizedString = tokenizer.nextToken();
						// Replace it here.
						if (0 == tokenizedString.compareTo(token))
							tokenizedString = value;
						buffer.append(tokenizedString);
					}
					lines.setElementAt(buffer.toString(), i);
				}
			}
		  
	  	else
	  	{
	  		System.out.println("Error: <token> or <value> parameter passed in is null.");
	  	}
	  }

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndReplace: " + ex.toString());
		}
	}
	
  //-----------------------------------------------------------------------
	//	searchAndReplaceLine(String token, String value);
	//-----------------------------------------------------------------------
	public void searchAndReplaceLine(String token, String value)
	{
		try
		{
			if (null != token && null != value)
			{
				String						line						= null;
	
				int len = lines.size();
				
				for (int i = 0; i < len; i++)
				{
					line = (String)lines.elementAt(i);
					String newline = line;
					// Unlike searchAndReplace, this matches a substring anywhere in the raw line
					// and replaces the whole line with value, leaving the other lines untouched.
					if (line.indexOf(token) != -1)
						newline = value;
					lines.setElementAt(newline, i);
				}
			}
		  
	  	else
	  	{
	  		System.out.println("Error: <token> or <value> parameter passed in is null.");
	  	}
	  }

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndReplace: " + ex.toString());
		}
	}
	
	//-----------------------------------------------------------------------
	//	searchAndReplaceMatch(String regex, String replace);
	//-----------------------------------------------------------------------
	void searchAndReplaceMatch(String token, String value)
	{
		try
		{
			if (null != token && null != value)
			{
				String					line			= null;
	
				int len = lines.size();
				// Escapes each backslash and '$' so replaceAll writes value literally. For example,
				// C:\dir stays C:\dir instead of losing the backslash.
				String value_escaped = Matcher.quoteReplacement(value);
				
				for (int i = 0; i < len; i++)
				{
					line = (String)lines.elementAt(i);
					// token is a regular expression; an invalid pattern throws on the first line,
					// so no line is changed and the error is printed.
					String newline = line.replaceAll(token,value_escaped);
					lines.setElementAt(newline, i);
				}
			}
		  
	  	else
	  	{
	  		System.out.println("Error: <token> or <value> parameter passed in is null.");
	  	}
	  }

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndReplaceMatch: " + ex.toString());
		}
	}

  //-----------------------------------------------------------------------
	//	searchAndFind(String token)
	//-----------------------------------------------------------------------
	public boolean searchAndFind(String token)
	{
		try
		{
			if (null == token)
			{
				System.out.println("Error: <token> parameter passed in is null.");
				return false;
			}
			else
			{
				String line = null;
				int len = lines.size();
				for(int i = 0; i < len; i++)
      	{
					line = (String)lines.elementAt(i);
					// Plain substring test on the untrimmed line; true as soon as one line
					// matches, and false on no match or after a caught exception.
					if (line.indexOf(token) != -1)
					    return true;
      	}
			}
		}

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndFind: " + ex.toString());
		}
		
		return false;
	}
	
  //-----------------------------------------------------------------------
	//	searchAndReturnValue(String token)
	//-----------------------------------------------------------------------
	public String searchAndReturnValue(String token)
	{
		String value = null;

		try
		{
			if (null == token)
			{
				System.out.println("Error: <token> parameter passed in is null.");
				return value;
			}
			else
			{
				StringTokenizer		tokenizer				= null;
				String							line						= null;
				String 							tokenizedString	= null;
	
				int len = lines.size();
				
				for (int i = 0; i < len; i++)
				{
					line = (String)lines.elementAt(i);
					line = line.trim();
					tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens())
					{
						tokenizedString = tokenizer.nextToken();
						int index;
						// A match is any token containing token as a substring, and the result is
						// the rest of the trimmed line after its first occurrence, untrimmed: "
						// PORT= 8080" with token "PORT=" returns " 8080". A token with whitespace
						// in it can never lie inside a single token, so such a search returns
						// null.
						if (-1 != (index = tokenizedString.indexOf(token)))
							return line.substring(line.indexOf(token) + token.length());
					}
				}
			}
		}

		catch (Exception ex)
		{
			System.out.println("Exception in searchAndReturnValue: " + ex.toString());
		}
		
		return value;
	}
	
  //-----------------------------------------------------------------------
	//	searchAndReturnNextToken(String matchToken)
	//-----------------------------------------------------------------------
	public String searchAndReturnNextToken(String matchToken)
	{
	    String nextToken = null;

	    try
	    {

	      for (int i = 0; i < lines.size(); i++)
	      {

	        String line = (String) lines.elementAt(i);

	        StringTokenizer tokenizer = new StringTokenizer(line);

	        while (tokenizer.hasMoreTokens())
	        {
	          String token = tokenizer.nextToken();
	          // Requires an exact token match with a token after it on the same line: "port 8080"
	          // with "port" returns "8080". A match at the end of a line is skipped and the scan
	          // goes on; a null matchToken throws, is caught and returns null.
	          if (token.compareTo(matchToken) == 0 && tokenizer.hasMoreTokens())
	          {
	            nextToken = tokenizer.nextToken();
	            break;
	          }
	        }
	        if (nextToken != null)
	          break;
	      }
	    }

	    catch (Exception ex)
	    {
	      System.out.println("Exception in searchAndReturnNextToken: " + ex.toString());
	    }
		
	    return nextToken;
	}	

  //-----------------------------------------------------------------------
	//	dumpDataToAppropriateFile()
	//-----------------------------------------------------------------------
	public void dumpDataToAppropriateFile()
	{
		FileOutputStream	fos	= null;
		try
		{
			// Taken before the file is opened, so when the read failed (lines is null) the
			// NullPointerException leaves the file as it was instead of emptied.
			Enumeration e = lines.elements();
			fos = new FileOutputStream(strFilename);
			byte[]						bytes	= null;
			
			// Lower-casing with a fixed locale keeps the test independent of the default locale;
			// an os.name containing "win" selects CR LF, and any other selects LF.
			if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") > -1)
			{
				bytes		= new byte[2];
				bytes[0]= (byte)13;
				bytes[1]= (byte)10;
			}
			
			else
			{
				bytes		= new byte[1];
				bytes[0]= (byte)10;
			}
			
			String		line	= null;
			
			while (e.hasMoreElements())
			{
				line = (String)e.nextElement();
				// Every line, including the last, is followed by the terminator, and lines are
				// encoded with the platform default charset.
				fos.write(line.getBytes());
				fos.write(bytes);
			}
			
			fos.flush();
			fos.close();
		}
		
		catch (Exception ex)
		{
			System.out.println("Exception in dumpDataToAppropriateFile: " + ex.toString());
		}
		
		finally
		{
			if (null != fos)
			{
				try { fos.close(); } catch (Exception ex) { }
			}
		}
	}
}
