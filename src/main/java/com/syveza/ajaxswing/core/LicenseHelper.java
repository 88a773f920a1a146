/*
 * Reports host and license details to a remote license manager as one authenticated HTTPS GET.
 * submitUsage decides whether to report, then on a new thread builds the query with
 * createUsageSubmitURL, which asks collectUserData for one value per UserData constant, and sends
 * it through urlOpener. A failing field is traced and left out, and a failing request is only
 * traced as a warning.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.gui.VersionHelper;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends application usage data to the license manager.
 */
public class LicenseHelper {

	private static final String	LICENSE_MANAGER_PATH	= "https://licensing.example/licenseManager/LicenseManager/";

	/**
	 * Submits usage data in a background thread when running the standard edition or when monitoring is on.
	 * 
	 * @param props
	 */
	public static void submitUsage(final AppProperties props) {
		// Reporting happens only for the standard edition or when monitoring is on; otherwise no
		// thread is started.
		if(AjaxSwingSecurityManager.EDITION_TYPE == AjaxSwingSecurityManager.EDITION_STD ||
		        AjaxSwingSecurityManager.MONITOR == true) {
			// Running on its own thread keeps the caller from waiting on the network, and the
			// catch in run stops a failed submission from ending the thread with an uncaught
			// exception.
			new Thread(new Runnable() {

				public void run() {
					try {
						urlOpener(createUsageSubmitURL(props));
					}
					catch(Exception e) {
						TraceMgr.trace(LicenseHelper.class, "Submit usage failed." + e.getMessage(), TraceMgr.DEFAULT_WARNING_LEVEL);
					}
				}
			}).start();
		}
	}

	private static URL createUsageSubmitURL(final AppProperties props)
	        throws MalformedURLException {
		StringBuilder postUsage = new StringBuilder();
		// Fields are appended in enum declaration order as &usage.<name>=<value>, both parts UTF-8
		// URL-encoded; empty values such as CUSTOM's are skipped, and 8 cores adds
		// &usage.cpuCoreCount=8.
		for(UserData field:UserData.values( )) {
			try {
				String data = collectUserData(field, props).toString();
				if(data != null && data.length() > 0) {
					postUsage.append("&usage.").append(URLEncoder.encode(field.getName( ), "UTF-8"));
					postUsage.append("=");
					postUsage.append(URLEncoder.encode(data, "UTF-8"));
				}
			}
			catch(Exception e) {
				TraceMgr.trace(LicenseHelper.class, "Problem receiving " + field.getName( ), TraceMgr.DEFAULT_WARNING_LEVEL);
			}
		}
		// substring(1) drops the '&' before the first field, so the query begins with usage.ip=...
		return new URL(LICENSE_MANAGER_PATH + "postUsage?"
		        + postUsage.substring(1, postUsage.length( )));// strip off leading '&'
	}

	/**
	 * Encoded once at class load into the Base64 token that urlOpener sends in the Basic
	 * Authorization header.
	 */
	private static final String	USAGE_CRED	= Base64.getEncoder( ).encodeToString(("USERNAME:PASSWORD").getBytes( ));

	private static void urlOpener(final URL url)
	        throws IOException {
		TraceMgr.trace(LicenseHelper.class, url.toString( ), 6);

		HttpsURLConnection conn = (HttpsURLConnection)url.openConnection( );
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Authorization", "Basic "
		        + USAGE_CRED);
		conn.setRequestMethod("GET");
		conn.connect( );
		// getInputStream sends the request and waits for the reply; only the first response line
		// is read, then discarded.
		new BufferedReader(new InputStreamReader(conn.getInputStream( ))).readLine( );
		conn.disconnect( );
	}

	/**
	 * Returns a String or boxed Integer per field, which the caller turns into text with toString.
	 */
	private static Object collectUserData(UserData field, AppProperties props)
	        throws UnknownHostException, SocketException {
		switch(field){
		case IP:
			return InetAddress.getLocalHost( ).getHostAddress( );
		case MAC:
			return "-";
		case HOSTNAME:
			return InetAddress.getLocalHost( ).getHostName( );
		case DOMAIN:
			return InetAddress.getLocalHost( ).getCanonicalHostName( );
		case CPU:
			return System.getenv("PROCESSOR_IDENTIFIER");
		case CPUCORECOUNT:
			return Runtime.getRuntime( ).availableProcessors( );
		case PRODUCTVERSION:
			String ver = VersionHelper.getAjaxSwingVersion( );
			// An empty version string is replaced by the number 44.
			return ver.length( ) > 0 ? ver : 44;
		case JDKVERSION:
			return System.getProperty("java.version");
		case OS:
			return System.getProperty("os.name")
			        + " v." + System.getProperty("os.version")
			        + " " + System.getProperty("os.arch");
		case COMPANY:
			return props.getProperty("licensee", "unknown");
		case LICENSEID:
			// Prefers licID, then lic, and uses "42" when neither is set.
			return props.getProperty("licID", props.getProperty("lic", "42"));
		case CUSTOM:
			return "";
		default:
			return "";
		}
	}

	/**
	 * Each name is the key sent after the usage. prefix, so CPUCORECOUNT becomes
	 * usage.cpuCoreCount.
	 */
	public static enum UserData {
		IP("ip"), //
		MAC("mac"), //
		HOSTNAME("hostname"), //
		DOMAIN("domain"), //
		CPU("cpu"), //
		CPUCORECOUNT("cpuCoreCount"), //
		COMPANY("company"), //
		LICENSEID("licenseId"), //
		PRODUCTVERSION("productVersion"), //
		JDKVERSION("jdkVersion"), //
		OS("os"), //
		CUSTOM("custom"); //

		private String	name;

		private UserData(String n) {
			name = n;
		}

		public String getName() {
			return name;
		}

	}
}
