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

/**
 * Mainly used during installation, this class loads up a file and provides search and replace functionality.
 *
 */
public class FileIOApp {
	/**
	 * One path serves both reading and writing. It is the input file while the constructor reads,
	 * then the output file if one was given. lines holds one entry per line without terminators,
	 * and is null when the read failed.
	 */
	private String			strFilename							= null;
	private Vector			lines								= null;

    String					strInputFilename			        = null;
    String					strOutputFilename			        = null;

    /**
     * 
     * @param inputFilename String
     */
    public FileIOApp(String inputFilename)
    {
        this(inputFilename, null);
    }

    /**
     * 
     * @param inputFilename String
     * @param outputFilename String
     */
    public FileIOApp(String inputFilename, String outputFilename)
    {
        try
        {
            if(null != inputFilename)
			{
                strFilename = inputFilename;
			}
			// The read must happen before strFilename is switched to the output path, because
			// every later save and makeExecutable act on strFilename. A null input name leaves no
			// path, so the read fails and lines stays null.
			dumpInputFileToVector();
			if(null != outputFilename)
			{
                strFilename = outputFilename;
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in FileIOApp: "+e.toString());
		}
	}

	private Vector dumpInputFileToVector()
	{
		try
		{
			BufferedReader br	= new BufferedReader(new InputStreamReader(new FileInputStream(strFilename)));

			lines				= new Vector(1); 
			String line			= null;
			boolean eof			= false;
			while(!eof)
			{
				line			= br.readLine();
				if(null == line)
				{
					eof			= true;
				}
				else
				{
					lines.addElement(line);
				}
			}
			br.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception in dumpInputFileToVector: "+e.toString());
			// A failed read leaves lines null rather than partly filled. size() then throws
			// NullPointerException, while the other methods catch and print it.
			lines				= null;
		}
		return lines;
	}

    /**
     * 
     * @return int
     */
    public int size()
    {
        return lines.size();
    }

	/**
	 * Append a set of strings to the end of the file.
	 * 
	 * @param values String[]
	 */
	public void appendToFile(String[] values)
	{
		try
		{
			for(int i=0; i<values.length;i++)
			{
				lines.addElement(values[i]);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in appendToFile: "+e.toString());
		}
	}

	/**
	 * Insert <value> into the position specified by <lineNumber>.
	 * This does NOT replace what is in that line!
	 * 
	 * @param lineNumber int
	 * @param value String
	 */
	public void insertLineAt(int lineNumber, String value)
	{
		try
		{
			if(null == value)
			{
				System.out.println("Error: <value> parameter passed in is null.");
			}
			else
			{
				// lineNumber is 1-based, and size()+1 appends. Values outside 1..size()+1 print
				// the index exception and change nothing.
				lines.insertElementAt(value, lineNumber-1);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in insertLineAt: "+e.toString());
		}
	}

	/**
	 * Returns the contents of line <lineNumber>.
	 * 
	 * @param lineNumber int
	 * @return value String
	 */
	public String returnLineAt(int lineNumber)
	{
		String value		= null;
		try
		{
			String line		= null;
			// 1-based like insertLineAt. Returns the line trimmed, or null if the index is out of
			// range.
			line			= (String)lines.elementAt(lineNumber-1);
			return line.trim();
		}
		catch(Exception e)
		{
			System.out.println("Exception in returnLineAt: "+e.toString());
		}
		return value;
	}

	/**
	 * Search through all tokens, inserting <value> as directed before the matched token.
	 *
	 * @param token String
	 * @param value String
	 */
	public void searchAndInsertLine(String token, String value)
	{
		try
		{
			if((null != token) && (null != value))
			{
				StringTokenizer tokenizer		= null;
				String line						= null;
				String tokenizedString			= null;
				Vector temp						= new Vector(1); 

				// Every line is rebuilt from whitespace tokens joined by single spaces, so spacing
				// changes even where nothing matches. Each exact token match splits the line: the
				// text before it, then value, then a new line starting with the match. "a X b"
				// with token X and value V becomes "a", "V", "X b". A match at the start of a line
				// has no line before value.
				int len							= lines.size();

				for(int i=0, j=0; i<len; i++)
				{
					line						= (String)lines.elementAt(i);

					StringBuffer buffer			= new StringBuffer();

					line						= line.trim();

					boolean bFirstTime			= true;
					tokenizer					= new StringTokenizer(line);
					while(tokenizer.hasMoreTokens())
					{
						if(!bFirstTime)
						{
							buffer.append(" ");
						}
						bFirstTime				= false;
						tokenizedString			= tokenizer.nextToken();
						if(0 == tokenizedString.compareTo(token))
						{
							// j is the next free index in temp. It advances twice per match: once
							// for the leading fragment, if there is one, and once for value.
							if(buffer.toString().trim().length() > 0)
							{
								temp.insertElementAt(buffer.toString().trim(), j++);
							}
							temp.insertElementAt(value, j);

							buffer				= new StringBuffer();
							j++;
						}
						buffer.append(tokenizedString);
					}

					temp.insertElementAt(buffer.toString(), j);
					j++;
				}
				// lines is replaced only after every line is processed, so an exception leaves the
				// contents unchanged.
				lines								= temp;
			}
			else
			{
				System.out.println("Error: <token> or <value> parameter passed in is null.");
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in searchAndInsertLine: "+e.toString());
		}
	}

	/**
	 * Search for <token> and replace it with <value>.
	 * 
	 * @param token String
	 * @param value String
	 */
	public void searchAndReplace(String token, String value)
	{
		try
		{
			if((null != token) && (null != value))
			{
				StringTokenizer tokenizer		= null;
				String line						= null;
				String tokenizedString			= null;

				// Matches whole whitespace-separated tokens exactly. Every line is written back
				// trimmed with single spaces, even if nothing in it matched.
				int len							= lines.size();
				for(int i=0; i<len; i++)
				{
					line						= (String)lines.elementAt(i);
					StringBuffer buffer			= new StringBuffer();
					line						= line.trim();
					boolean bFirstTime			= true;
					tokenizer					= new StringTokenizer(line);
					while(tokenizer.hasMoreTokens())
					{
						if(!bFirstTime)
						{
							buffer.append(" ");
						}
						bFirstTime				= false;
						tokenizedString			= tokenizer.nextToken();
						if(0 == tokenizedString.compareTo(token))
						{
							tokenizedString		= value;
						}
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
		catch(Exception e)
		{
			System.out.println("Exception in searchAndReplace: "+e.toString());
		}
	}

	/**
	 * Replaces line contents with value.
	 * 
	 * @param token String
	 * @param value String
	 */
	public void searchAndReplaceLine(String token, String value)
	{
		try
		{
			if((null != token) && (null != value))
			{
				String line						= null;
				int len							= lines.size();
				for(int i=0; i<len; i++)
				{
					line						= (String)lines.elementAt(i);
					String newline				= line;
					// Substring match. Every line containing token is replaced whole by value.
					if(line.indexOf(token)!=-1)
					{
						newline					= value;
					}
					lines.setElementAt(newline, i);
				}
			}
			else
			{
				System.out.println("Error: <token> or <value> parameter passed in is null.");
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in searchAndReplace: "+e.toString());
		}
	}

	/**
	 * Replace all matching tokens.
	 * 
	 * @param token String
	 * @param value String
	 */
	void searchAndReplaceMatch(String token, String value)
	{
		try
		{
			if((null != token) && (null != value))
			{
				String line					= null;
				int len						= lines.size();

				String value_escaped		= Matcher.quoteReplacement(value);

				// token is a regular expression and value is written literally. Each backslash and
				// dollar sign in value is escaped: C:\dir becomes C:\\dir
				// in the replacement and C:\dir again in the line.

				for(int i=0; i<len; i++)
				{
					line					= (String)lines.elementAt(i);
					String newline			= line.replaceAll(token, value_escaped);
					lines.setElementAt(newline, i);
				}
			}
			else
			{
				System.out.println("Error: <token> or <value> parameter passed in is null.");
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in searchAndReplaceMatch: "+e.toString());
		}
	}

	/**
	 * Append the line specified by <value> after the line containing <token>.
	 * 
	 * @param token String
	 * @param value String
	 */
	public void appendLineAfterToken(String token, String value)
	{
		try
		{
			Vector newLines		= new Vector(1);
			String line			= null;

			boolean lineAppended	= false;

			for(int i=0; i<lines.size(); i++)
			{
				line			= (String)lines.elementAt(i);
				newLines.addElement(line);

				// Only the first line containing token gets value after it. Lines starting with #
				// are skipped, but the check is on the untrimmed line, so an indented # line can
				// still match.
				if(!line.startsWith("#")  &&  !lineAppended  &&  (line.indexOf(token) >= 0))
				{
					newLines.addElement(value);
					lineAppended	= true;
				}
			}

			lines				= newLines;
		}
		catch(Exception e)
		{
			System.out.println("Exception in appendLineAfterToken: "+e.toString());
		}
	}

	//not implemented
	/**
	 * 
	 * @param token String
	 * @param value String
	 */
	public void searchAndInsertOrAppend(String token, String value)
	{

	}

	/**
	 * Returns true if <token> is found.
	 * 
	 * @param token String
	 * @return boolean
	 */
	public boolean searchAndFind(String token)
	{
		try 
		{
			if(null == token)
			{
				System.out.println("Error: <token> parameter passed in is null.");
				return false;
			}

        	String line			= null;
        	int len				= lines.size();
			for(int i=0; i<len; i++)
        	{
				line			= (String)lines.elementAt(i);
            	if(line.indexOf(token)!=-1)
            	{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in searchAndFind: "+e.toString());
		}
		return false;
	}

	/**
	 * Search and return a matching token's value.
	 *
	 * @param token String
	 * @return value String
	 */
	public String searchAndReturnValue(String token)
    {
		String value				= null;
		try
		{
			if(null == token)
			{
				System.out.println("Error: <token> parameter passed in is null.");
				return value;
			}

			StringTokenizer tokenizer		= null;
			String line						= null;
			String tokenizedString			= null;

			int len							= lines.size();
			for(int i=0; i<len; i++)
			{
				line						= (String)lines.elementAt(i);
				line						= line.trim();
				tokenizer					= new StringTokenizer(line);
				while(tokenizer.hasMoreTokens())
				{
					tokenizedString			= tokenizer.nextToken();
					// Returns what follows the match inside the first whitespace token containing
					// token, and the match need not start that token. Token "port=" on the line
					// "port=8080" gives "8080".
					int index				= tokenizedString.indexOf(token);
					if(-1 != index)
					{
						return tokenizedString.substring(index+token.length());
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in searchAndReturnValue: "+e.toString());
		}
		return value;
	}

	/**
	 * Search and return the token following <matchToken>. The searching
	 * is done line by line in a string tokenized way, with whitespace as
	 * the delimiter, so tokens embedded in a larger string are not matched.
	 * Only the first hit is returned.
	 *
	 * @param matchToken String
	 * @return String
	 */
	public String searchAndReturnNextToken(String matchToken) {
		String nextToken = null;
		try {

			for(int i = 0; i < lines.size(); i++)	{
				String line = (String)lines.elementAt(i);
				StringTokenizer tokenizer = new StringTokenizer(line);
				while(tokenizer.hasMoreTokens())	{
					String token = tokenizer.nextToken();
					// A match that is the last token on its line is passed over, and the search
					// goes on with the next line.
					if(token.compareTo(matchToken) == 0 && tokenizer.hasMoreTokens()) {
						nextToken = tokenizer.nextToken();
						break;
					}
				}

				if (nextToken != null) {
					break;
				}
			}
		} catch(Exception e) {
			System.out.println("Exception in searchAndReturnNextToken: "+e.toString());
		}

		return nextToken;
	}

	/**
	 * Save the current vector back to the file.
	 * 
	 */
	public void dumpDataToAppropriateFile()
	{
		FileOutputStream fos			= null;
		try
		{
			// Taken before the file is opened, so when the read failed (lines is null) the
			// NullPointerException leaves the file as it was instead of emptied.
			Enumeration e					= lines.elements();
			fos								= new FileOutputStream(strFilename);

			byte[] bytes					= null;
			// The terminator is CR LF (13, 10) on Windows and LF (10) elsewhere, and it is written
			// after every line including the last. Text uses the platform default charset.
			if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") > -1)
			{
				bytes						= new byte[2];
				bytes[0]					= 13;
				bytes[1]					= 10;
			}
			else
			{
				bytes						= new byte[1];
				bytes[0]					= 10;
			}

			String line						= null;
			while(e.hasMoreElements())
			{
				line						= (String)e.nextElement();
				fos.write(line.getBytes());
				fos.write(bytes);
			}
			fos.flush();
			fos.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception in dumpDataToAppropriateFile: "+e.toString());
		}
		finally
		{
			if(null != fos)
			{
				try
				{
					fos.close();
				}
				catch(Exception ce)
				{
				}
			}
		}
	}

	/**
	 * Make the output file executable
	 */
	public void makeExecutable()
	{
		try
		{
			if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") == -1)
			{
				// Acts on strFilename, the output file when one was given, so call it after
				// dumpDataToAppropriateFile. The chmod process is started and not waited for.
				String[] args = {"/bin/chmod", "a+x", strFilename};
				java.lang.Runtime.getRuntime().exec(args);
			}
		} 
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}
	}
}
