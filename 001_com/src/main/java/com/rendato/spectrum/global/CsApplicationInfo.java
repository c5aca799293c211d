package com.rendato.spectrum.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * The application and version of the VNM client/server.
 */

public class CsApplicationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	static private final CsUniqueID processUID = new CsUniqueID();

	/* Private data.
	 */
	private String	appName;
	private String	subAppName;
	private String	ver;
	private int	port;
	private int	conType;

	static final int AIVERSION		= 1;

	public static final int DEFAULT_CONNECTION     = 0;
	public static final int NONSECURE_CONNECTION   = 1;
	public static final int SSAPI_CLIENT_CONNECTION= 2;
	public static final int CORBA_CLIENT_CONNECTION= 3;
	public static final int VNM_CONNECTION         = 4;
	public static final int ARCH_MGR_CONNECTION    = 5;
	public static final int PROCESSD_CONNECTION    = 6;
	public static final int LICENSE_CONNECTION     = 7;
	public static final int SLAVE_CONNECTION       = 8;
	public static final int LOCATION_CONNECTION    = 9;
	public static final int ECDS_CONNECTION        = 10;
	public static final int NSAGENT_CONNECTION     = 11;
	public static final int PRISM_CONNECTION       = 12;
	public static final int SNMP_SERVICE_CONNECTION= 13;
	public static final int WEB_SERVER_CONNECTION  = 14;

	/**
	 * Constructor.  Initializes the application and version information.
	 *
	 * @param applicationName The application name.
	 * @param subApplicationName An optional sub-application name.
	 * @param applicationVersion The application version.
	 * @param portID The application's listening port ID.
	 * @param connectionType The type of connection to establish.
	 */

	public CsApplicationInfo(String	applicationName,
	                       String	subApplicationName,
	                       String	applicationVersion,
												 int portID,
												 int connectionType) {
		appName = applicationName;
		subAppName = subApplicationName;
		ver = applicationVersion;
		port = portID;
		conType = connectionType;

		if (ver == null)
			ver = "";

		ver = ver + "@" + processUID;
	}

	/**
	 * Constructor.
	 *
	 * @param is Input stream to unpack from.
	 * @exception IOException Connection closed.
	 */

	public CsApplicationInfo(InputStream is) throws IOException {
		CsPackedInputStream packedIS = new CsPackedInputStream(is);
		packedIS.readInt(); /* version */
		appName = packedIS.readString();
		subAppName = packedIS.readString();
		ver = packedIS.readString();
		port = packedIS.readInt();
		conType = packedIS.readInt();
	}

	/**
	 * Packs the data.
	 *
	 * @param os Output stream where data is written.
	 * @exception IOException Connection closed.
	 */

	public void pack(OutputStream os) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream ();
		CsPackedOutputStream temp = new CsPackedOutputStream (bos);

		// Pack the data into a temporary buffer to determine length
		// and then write the data to the provided output stream.
		//
		// Set the stream version to the highest known CsApplicationInfo
		// version number.
		temp.writeInt(AIVERSION);
		temp.writeBytes(appName);
		temp.writeBytes(subAppName);
		temp.writeBytes(ver);
		temp.writeInt(port);
		temp.writeInt(conType);

		temp = new CsPackedOutputStream (os);
		temp.write(bos);
	}

	/**
	 * @param subAppName The new sub application string to set.
	 */
	public void setSubApplicationName(String subAppName) {
		this.subAppName = subAppName;
	}

	/**
	 * Get the application name.
	 *
	 * @return The application name.
	 */

	public String getApplicationName() {
		return appName;
	}

	/**
	 * Get the sub-application name.
	 *
	 * @return The sub-application name.
	 */

	public String getSubApplicationName() {
		return subAppName;
	}

	/**
	 * Get the application UID
	 *
	 * @return The UID for this instance.
	 */
	public String getApplicationUID(){
		String uid = null;
		if (ver != null && ver.length()>0){
			int index = ver.lastIndexOf('@');
			if(index >=0){
				uid = ver.substring(index+1);
			}
		}
		return uid != null ? uid : null;
	}
	
	/**
	 * Get the application version.
	 *
	 * @return The application version.
	 */

	public String getVersion() {
		return ver;
	}

	/**
	 * Get the listen port ID of the application.
	 *
	 * @return The listen port ID.
	 */

	public int getPortID() {
		return port;
	}

	/**
	 * Get the connection type.
	 *
	 * @return The connection type.
	 */

	public int getConType() {
		return conType;
	}
}
