package com.ca.sam.common.catalyst;

import com.ca.crypto.FIPSCryptoUtil;
import com.ca.crypto.FIPSCryptoUtilFactory;
import com.ca.ssa.registry.RegistryFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * CatalystRegistry class. The CatalystRegistry class is utility class to interact with the USM Registry.
 */
public class CatalystRegistry {

	/** Default constructor. */
	private CatalystRegistry() {
	}

	/**
	 * Method to update specified Resource in the USM Registry.
	 * 
	 * @param resourceInRegistry
	 *            USM Registry Resource to be updated
	 * 
	 * @param smtpHost
	 *            New SMTP Host
	 * @param smtpPassword
	 *            New SMTP Password
	 * @param smtpMailFrom
	 *            New SMTP "from" mail address
	 * @param smtpMailTo
	 *            New Mail "to" mail address
	 */
	public static void updateResourceInRegistry(final String resourceInRegistry, final String smtpHost,
			final String smtpPassword, final String smtpMailFrom, final String smtpMailTo) throws Exception {
		RegistryFactory.initHandler();
		URL url = new URL(resourceInRegistry);
		URLConnection urlconn = url.openConnection();
		urlconn.connect();

		// reading

		InputStream is = urlconn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer strBuff = new StringBuffer(1000);
		int nRead = 0;
		char[] buff = new char[1024];
		for (;;) {
			nRead = br.read(buff, 0, buff.length);
			if (nRead == -1) {
				// done
				break;
			}
			strBuff.append(buff, 0, nRead);
		}
		is.close();
		br.close();

		// writing
		String smtpPasswordEncrypted = "";
		if (smtpPassword != null && smtpPassword.trim().length() != 0) {
			FIPSCryptoUtilFactory cf = new FIPSCryptoUtilFactory();
			FIPSCryptoUtil crypto = cf.getUtil();
			smtpPasswordEncrypted = crypto.encrypt(smtpPassword);
		}
		String updatedString = strBuff.toString()
				.replaceAll("<tns:smtpHost>.*</tns:smtpHost>", "<tns:smtpHost>" + smtpHost + "</tns:smtpHost>")
				.replaceAll("<tns:smtpPassword>.*</tns:smtpPassword>",
						"<tns:smtpPassword>" + smtpPasswordEncrypted + "</tns:smtpPassword>")
				.replaceAll("<tns:mailFrom>.*</tns:mailFrom>", "<tns:mailFrom>" + smtpMailFrom + "</tns:mailFrom>")
				.replaceAll("<tns:mailTo>.*</tns:mailTo>", "<tns:mailTo>" + smtpMailTo + "</tns:mailTo>");

		OutputStream os = urlconn.getOutputStream();
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
		bw.write(updatedString);
		os.flush();
		bw.flush();
		os.close();
		bw.close();
	}

}
