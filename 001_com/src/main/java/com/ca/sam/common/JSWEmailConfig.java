/*
 * Keeps an editable, file-ordered copy of an email notification settings file whose property keys
 * take the form wrapper.event.<event>.<param>. load fills cfgLines through parseLine and
 * parseCfgLine, which turn each line into a CfgLineInfo tagged either with an event/parameter pair
 * or with a Comment. setProperty finds a line through findLine and replaces its value, and save
 * writes all lines back in order through toSavedString. load must run first, since it creates
 * cfgLines, and only lines already present can be changed.
 */
package com.ca.sam.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class JSWEmailConfig
{
	public enum AUTH_TYPE
	{
		NONE,
		PLAIN,
		BASE64;
	};

	public enum LOGLEVEL
	{
		NONE,
		FATAL,
		ERROR,
		WARN,
		STATUS,
		INFO,
		DEBUG;
	};

	public enum FORMAT
	{
		STRING,
		ENUM,
		EMAIL,
		NUMBER,
		IPADDRESS,
		PORT,
		PASSWORD;
	};

    /**
     * getPropName turns underscores into dots, so email_smtp_host becomes email.smtp.host;
     * email_attach_log carries an override so its suffix stays email.attach_log.
     */
    public enum PARAM
	{
		email_client_host(				String.class,		FORMAT.STRING,		"<Email Client Host>"),
		email_smtp_host(				String.class,		FORMAT.STRING,		"<SMTP Server Host>"),
		email_smtp_port(				Integer.class,		FORMAT.PORT,		"25"),
		email_smtp_auth_type(			AUTH_TYPE.class,	FORMAT.ENUM,		AUTH_TYPE.NONE),
		email_smtp_auth_userid(			String.class,		FORMAT.STRING,		""),
		email_smtp_auth_password(		String.class,		FORMAT.PASSWORD,	""),
		email_receive_timeout(			Integer.class,		FORMAT.NUMBER,		"0"),
		email_send_timeout(				Integer.class,		FORMAT.NUMBER,		"0"),
		email_debug(					Boolean.class,		FORMAT.ENUM,		Boolean.FALSE),
		email_from(						String.class,		FORMAT.EMAIL,		"<Sender Email Address>"),
		email_recipient(				String.class,		FORMAT.EMAIL,		"<Recipient Email Address>"),
		email_subject(					String.class,		FORMAT.STRING,		"[%WRAPPER_HOSTNAME%:%WRAPPER_NAME%:%WRAPPER_EVENT_NAME%] Event Notification"),
		email_body(						String.class,		FORMAT.STRING,		"JVM event %WRAPPER_EVENT_NAME% occurred.\n\nPlease check on its status.\n"),
		email_attach_log(				Boolean.class,		FORMAT.ENUM,		Boolean.TRUE,	"email.attach_log"),
		email_maillog_lines(			Integer.class,		FORMAT.NUMBER,		"50"),
		email_maillog_format(			String.class,		FORMAT.STRING,		"LPTM"),
		email_maillog_loglevel(			LOGLEVEL.class,		FORMAT.ENUM,		LOGLEVEL.INFO),
		email(							Boolean.class,		FORMAT.ENUM,		Boolean.FALSE)
		;

		Class<?> dataClass;
		FORMAT format;
		Object dfltVal;
		String nameOvrrd;

		PARAM(Class<?> dataClass, FORMAT format, Object dfltVal)
		{
			this(dataClass, format, dfltVal, null);
		}

		PARAM(Class<?> dataClass, FORMAT format, Object dfltVal, String nameOverride)
		{
			this.dataClass = dataClass;
			this.format = format;
			this.dfltVal = dfltVal;
			this.nameOvrrd = nameOverride;
		}

		public Class<?> getDataClass()
		{
			return dataClass;
		}

		public FORMAT getFormat()
		{
			return format;
		}

		public Object getDefaultValue()
		{
			return dfltVal;
		}

		public String getPropName()
		{
			return (null == nameOvrrd)? name().replace("_", ".") : nameOvrrd;
		}

		/**
		 * Rejoins the segments from the fourth on, so wrapper.event.default.email.smtp.port gives
		 * email.smtp.port. A key of three or fewer segments yields an empty suffix and so null,
		 * and email.sender is matched as email.from.
		 */
		static PARAM fromString(String strPropKey)
		{
			PARAM param = null;
			
			try
			{
				String[] vals = strPropKey.split("\\.");
				String key = "";
				for(int i=3;i<vals.length;i++)
				{
					if(i>3)
					{
						key += ".";
					}
					
					key += vals[i];
				}
				
				// Treat email.sender as an alias of email.from
				if("email.sender".equals(key))
				{
					key = "email.from";
				}

	            for(PARAM paramValue : values())
	            {
	                if(key.equals(paramValue.getPropName()))
	                {
	                    param = paramValue;
	                    break;
	                }
	            }
			}
			catch(Exception ex)
			{
                System.out.println("Unknown EVENT prop.  Prop=" + strPropKey);
			}
            
			return param;
		}
	};

	/**
	 * The event is the third key segment, matched against the lowercased constant name, so DEFAULT
	 * appears in keys as default.
	 */
	public enum EVENT
	{
		DEFAULT,
		wrapper_start,
		jvm_prelaunch,
		jvm_start,
		jvm_started,
		jvm_deadlock,
		jvm_stop,
		jvm_stopped,
		jvm_restart,
		jvm_failed_invocation,
		jvm_max_failed_invocations,
		jvm_kill,
		jvm_killed,
		jvm_unexpected_exit,
		wrapper_stop;
		
		public String getPropName()
		{
			return name().toLowerCase();
		}

		static EVENT fromString(String strPropKey)
		{
			EVENT event = null;
			
			try
			{
				String[] vals = strPropKey.split("\\.");
				// A key with fewer than three segments throws here; the catch prints the key and
				// null is returned. A leading # only touches the first segment, so commented-out
				// keys still resolve.
				String key = vals[2];

	            for(EVENT val : values())
	            {
	                if(key.equals(val.getPropName()))
	                {
	                    event = val;
	                    break;
	                }
	            }
			}
			catch(Exception ex)
			{
                System.out.println("Unknown EVENT prop.  Prop=" + strPropKey);
			}
            
			return event;
		}
	};

	public class CfgProp
	{
		PARAM param;
		EVENT event;
		
		public CfgProp(PARAM param, EVENT event)
		{
			this.param = param;
			this.event = event;
		}

		public PARAM getParam()
		{
			return param;
		}

		public EVENT getEvent()
		{
			return event;
		}
		
		public boolean isSameAs(CfgProp other)
		{
			// A receiver missing either part never matches, so blank and unrecognised lines cannot
			// be found; otherwise both enums must be the same constants as those of other.
			boolean bRes = (null == param) || (null == event)? false :
					(param == other.param) && (event == other.event);
			
			return bRes;
		}
		
		public String toString()
		{
			return event + "/" + param;
		}
	}

	/**
	 * The no-argument form marks blank or unrecognised lines; the two-argument form marks a
	 * commented-out property, which still carries its pair and so can be returned by findLine.
	 */
	public class Comment extends CfgProp
	{
		public Comment()
		{
			super(null, null);
		}

		public Comment(PARAM param, EVENT event)
		{
			super(param, event);
		}

		public String toString()
		{
			return "comment";
		}
	}

	public class CfgLineInfo
	{
		private CfgProp prop;
		private String key;
		private String value;
		
		public CfgLineInfo(CfgProp prop, String key, String value)
		{
			this.prop = prop;
			this.key = key;
			this.value = value;
		}

		public CfgProp getProp()
		{
			return prop;
		}

		public void setProp(CfgProp prop)
		{
			this.prop = prop;
		}
		
		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}
		
		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		/**
		 * Comments are written as the stored key, plus " = value" when one was parsed, so a
		 * commented property keeps its #. Real properties are rebuilt from the enums rather than
		 * the key, as " wrapper.event.default.email.smtp.port = 30" with a leading space, so an
		 * email.sender key comes back as email.from.
		 */
		public String toSavedString()
		{
			String res;
			
			if(prop instanceof Comment)
			{
				res = (null == value)? key : 
						MessageFormat.format("{0} {1} {2}",
								key, PROP_SEPARATOR, value);
			}
			else
			{
				res = MessageFormat.format(" {0}.{1}.{2} {3} {4}",
						CFG_PROP_ROOT,
						prop.event.getPropName(),
						prop.param.getPropName(),
						PROP_SEPARATOR,
						value);
			}
			
			return res;
		}
		
		public String toString()
		{
			return "prop = " + prop +
					", key = " + key +
					", value = " + value;
		}
	}

	public static final String CFG_FILE_NAME = "EmailNotification.conf";
	public static final String COMMENT_PREFIX = "#";
	public static final String CFG_PROP_ROOT = "wrapper.event";
	public static final String PROP_SEPARATOR = "=";

	protected String cfgFilePath;
	protected String cfgFileName;
	protected List<CfgLineInfo> cfgLines;
	
	public JSWEmailConfig(String cfgFilePath)
	{
		this(cfgFilePath, CFG_FILE_NAME);
	}
	
	public JSWEmailConfig(String cfgFilePath, String cfgFileName)
	{
		this.cfgFilePath = cfgFilePath;
		this.cfgFileName = (null == cfgFileName)? CFG_FILE_NAME : cfgFileName;
	}
	
	/**
	 * Returns the first line in file order whose event and parameter both match, whether
	 * commented-out or active, or null; if a pair appears twice, only the earlier line is
	 * reachable.
	 */
	public CfgLineInfo findLine(EVENT event, PARAM param)
	{
		CfgLineInfo line = null;
		CfgProp type = new CfgProp(param, event);
		CfgProp lineProp;
		
		for(CfgLineInfo info : cfgLines)
		{
			lineProp = info.prop;
			if(type.isSameAs(lineProp))
			{
				line = info;
				break;
			}
		}
		
		return line;
	}
	
	public boolean setProperty(EVENT event, PARAM param, Object value)
	{
		CfgLineInfo info = findLine(event, param);
		if(null != info)
		{
			info.value = String.valueOf(value);
		}
		
		return (null != info);
	}

	/**
	 * Overwrites the file with each line followed by \n. Any exception, including the one from a
	 * null cfgLines when load never ran, is swallowed and shows only as false; the writer is
	 * closed either way.
	 */
	public boolean save()
	{
		boolean bRes = false;
		File cfgFile = new File(cfgFilePath + File.separator + cfgFileName);
	    BufferedWriter writer = null;
		
		try
		{
			writer = new BufferedWriter(new FileWriter(cfgFile));
			for(CfgLineInfo info : cfgLines)
			{
				writer.write(info.toSavedString());
				writer.write("\n");
			}
			
			bRes = true;
		}
		catch(Exception ex)
		{
		}
		finally
		{
			try
			{
				if(null != writer)
				{ 
					writer.close();
				}
			}
			catch(Exception ex)
			{
			}
		}
		
		return bRes;
	}
	
	/**
	 * Returns false only when the file is absent and bCreate is false. With bCreate true and no
	 * file, opening the reader throws, the exception is swallowed and true comes back with an
	 * empty list, so a later save writes an empty file. Each kept line is echoed to standard
	 * error.
	 */
	public boolean load(boolean bCreate)
	{
		cfgLines = new ArrayList<CfgLineInfo>();

		File cfgFile = new File(cfgFilePath + File.separator + cfgFileName);
		if(!cfgFile.exists() && !bCreate)
		{
			return false;
		}
		
	    BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(cfgFile));
			String cfgLine = reader.readLine();
			
			CfgLineInfo info = null;
			while(null != cfgLine)
			{
				info = parseLine(cfgLine);
				if(null != info)
				{
					cfgLines.add(info);
					System.err.println(info.toSavedString());
				}
				
				cfgLine = reader.readLine();
			}
			
			reader.close();
		}
		catch(Exception ex)
		{
		}
		finally
		{
			try
			{
				if(null != reader)
				{ 
					reader.close();
				}
			}
			catch(Exception ex)
			{
			}
		}
		
		return true;
	}

	protected CfgLineInfo parseLine(String cfgLine)
	{
		CfgLineInfo info = null;
		
		if(null != cfgLine)
		{
			// Trimming drops indentation, which save does not restore; an empty line becomes a
			// Comment with an empty key and is written back empty.
			cfgLine = cfgLine.trim();
			if(cfgLine.length() < 1)
			{
				info = new CfgLineInfo(new Comment(), cfgLine, null);
			}
			else
			{
				info = parseCfgLine(cfgLine);
			}
		}
		
		return info;
	}
	
	protected CfgLineInfo parseCfgLine(String cfgLine)
	{
		CfgLineInfo info = null;
		// Only the first = splits the line, so values may contain =; a line with none is kept
		// whole as a comment.
		int iPosEq = cfgLine.indexOf(PROP_SEPARATOR);
		if(-1 == iPosEq)
		{
			info = new CfgLineInfo(new Comment(), cfgLine, null);
		}
		else
		{
			// Saved lines put spaces around the separator
			String key = cfgLine.substring(0, iPosEq).trim();
			String val = cfgLine.substring(iPosEq + 1).trim();
			
			EVENT event = EVENT.fromString(key);
			PARAM param = PARAM.fromString(key);
			
			// Lines naming an unknown event or parameter keep the whole line as key with a null
			// value, so save writes them back as read, trimmed.
			if(null == event || null == param)
			{
				info = new CfgLineInfo(new Comment(), cfgLine, null);
			}
			else
			{
				if(key.startsWith(COMMENT_PREFIX))
				{
					info = new CfgLineInfo(new Comment(param, event), key, val);
				}
				else
				{
					info = new CfgLineInfo(new CfgProp(param, event), key, val);
				}
			}
		}
		
		return info;
	}

	/**
	 * Loads from a fixed directory, exiting with status 1 if the file is absent, sets default SMTP
	 * and address values and a few per-event ones, then saves and exits; a setProperty for a line
	 * not in the file changes nothing.
	 */
	public static void runTest()
	{
		JSWEmailConfig cfgParams = new JSWEmailConfig("V:\\jsw\\conf");
		if(false == cfgParams.load(false))
		{
			System.exit(1);
		}
		
		cfgParams.setProperty(EVENT.DEFAULT, PARAM.email_debug, Boolean.FALSE);
		cfgParams.setProperty(EVENT.DEFAULT, PARAM.email_smtp_host, "smtp-host.example");
		cfgParams.setProperty(EVENT.DEFAULT, PARAM.email_smtp_port, 30);
		cfgParams.setProperty(EVENT.DEFAULT, PARAM.email_from, "sender@mail.example");
		cfgParams.setProperty(EVENT.DEFAULT, PARAM.email_recipient, "recipient@mail.example");
		
		cfgParams.setProperty(EVENT.jvm_deadlock, PARAM.email, false);
		cfgParams.setProperty(EVENT.jvm_unexpected_exit, PARAM.email, false);
		
		cfgParams.setProperty(EVENT.jvm_restart, PARAM.email_body, "restarted...");
		
		cfgParams.save();
        System.exit(0);
	}
}
