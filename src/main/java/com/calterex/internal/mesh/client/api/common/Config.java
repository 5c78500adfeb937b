package com.calterex.internal.mesh.client.api.common;

import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * Process-wide static settings for the mesh client. Every caller shares these values, so a change
 * made in one place affects all later requests.
 */
public class Config {

	/**
	 * Enumeration of mesh system channels
	 */
	public enum Channel {
		CHANNEL_GATEWAY, /**< Gateway communication */
		CHANNEL_CLOUD    /**< Cloud-based communication */
	}
	/**
	 * Enumeration of CSRmesh server components
	 */
	public enum ServerComponent {
		CNC, /**< Application/device control component */
		CONFIG, /**< Configuration component */
		AUTH	/**< Authentication component */
	}

	private static Channel channel = Channel.CHANNEL_GATEWAY; ///< Current channel
	/**
	 * The default URL is built from the default scheme, host and base path below, so the full-URL
	 * getter and the part getters agree before setServerInfo is first called. The host "null" is a
	 * literal string.
	 */
	private static String cncServerUrl = "http://null/csrmesh/cnc";			///< Full server URL to the CNC component
	private static String cncUriScheme = "http";			///< Current CNC URI scheme
	private static String cncHost = "null";					///< Current CNC host name
	/**
	 * An empty port means the full URL is built without a ":port" part.
	 */
	private static String cncPort = "";					///< Current CNC port
	private static String cncBasePath = "/csrmesh/cnc";			///< Base path to CNC API

	private static String configServerUrl = "http://null/csrmesh/config";			///< Full server URL to the config component
	private static String configUriScheme = "http";			///< Current config URI scheme
	private static String configHost = "null";					///< Current config host name
	private static String configPort = "";					///< Current config port
	private static String configBasePath = "/csrmesh/config";			///< Base path to config API

	private static String authServerUrl = "http://null/csrmesh/security";			///< Full server URL to the authentication component
	private static String authUriScheme = "http";			///< Current authentication URI scheme
	private static String authHost = "null";					///< Current authentication host name
	private static String authPort = "";					///< Current authentication port
	private static String authBasePath = "/csrmesh/security";			///< Base path to authentication API

	private static HashMap<String, X509Certificate> certificates = new HashMap<String, X509Certificate>(); ///< Server certificates
	/**
	 * The units differ: the ack wait is in seconds, while the retry interval below is in
	 * milliseconds (12000 ms = 12 s).
	 */
	private static Integer minWaitingTimeAckResponse = 2;   ///< Min waiting time in seconds
	private static Integer maxRetryAttempts = 5;   ///< Max number of retry request attempts
	private static Integer retryInterval = 12000;  ///< Retry interval in milliseconds


	/**
	 * Set the current mesh channel
	 * @param chl The channel to set
	 */
	public static void setChannel(Channel chl) {
		channel = chl;
	}

	/**
	 * Retrieve the current mesh channel
	 * @return the channel
	 */
	public static Channel getChannel() {
		return channel;
	}

	//
	// CNC ACCESSORS
	//

	/**
	 * Retrieve the current CNC URI scheme
	 * @return the URI scheme
	 */
	public static String getUriSchemeCNC() {
		return cncUriScheme;
	}
	/**
	 * Retrieve the current CNC host
	 * @return the host
	 */
	public static String getHostCNC() {
		return cncHost;
	}
	/**
	 * Retrieve the current CNC port
	 * @return the port
	 */
	public static String getPortCNC() {
		return cncPort;
	}
	/**
	 * Retrieve the current CNC base path
	 * @return the base path
	 */
	public static String getBasePathCNC() {
		return cncBasePath;
	}

	//
	// CONFIG ACCESSORS
	//

	/**
	 * Retrieve the current config URI scheme
	 * @return the URI scheme
	 */
	public static String getUriSchemeCONFIG() {
		return configUriScheme;
	}
	/**
	 * Retrieve the current config host
	 * @return the host
	 */
	public static String getHostCONFIG() {
		return configHost;
	}
	/**
	 * Retrieve the current config port
	 * @return the port
	 */
	public static String getPortCONFIG() {
		return configPort;
	}
	/**
	 * Retrieve the current config base path
	 * @return the base path
	 */
	public static String getBasePathCONFIG() {
		return configBasePath;
	}

	//
	// AUTH ACCESSORS
	//

	/**
	 * Retrieve the current auth URI scheme
	 * @return the URI scheme
	 */
	public static String getUriSchemeAUTH() {
		return authUriScheme;
	}
	/**
	 * Retrieve the current auth host
	 * @return the host
	 */
	public static String getHostAUTH() {
		return authHost;
	}
	/**
	 * Retrieve the current auth port
	 * @return the port
	 */
	public static String getPortAUTH() {
		return authPort;
	}
	/**
	 * Retrieve the current auth base path
	 * @return the base path
	 */
	public static String getBasePathAUTH() {
		return authBasePath;
	}

	/**
	 * Set server details
	 * @param esc The server component to set
	 * @param scheme The server URI scheme
	 * @param host The host name
	 * @param port The port
	 * @param path The base path to the API
	 */
	public static void setServerInfo(ServerComponent esc, String scheme, String host, String port, String path) {
		// A null argument keeps the component's current value, so a caller can change one part
		// alone. A component matching no branch, including null, changes nothing.
		if(esc==ServerComponent.CNC) { // CNC server
			cncUriScheme = scheme==null  ? cncUriScheme : scheme;
			cncHost = host==null  ? cncHost : host;
			cncPort = port==null  ? cncPort : port;
			cncBasePath = path==null  ? cncBasePath : path;
			if(cncPort.length()>0) {
				cncServerUrl = cncUriScheme + "://" + cncHost + ":" + cncPort + cncBasePath;
			} else {
				cncServerUrl = cncUriScheme + "://" + cncHost + cncBasePath;
			}

		} else if(esc==ServerComponent.CONFIG) { // Config Server
			configUriScheme = scheme==null  ? configUriScheme : scheme;
			configHost = host==null  ? configHost : host;
			configPort = port==null  ? configPort : port;
			configBasePath = path==null  ? configBasePath : path;
			if(configPort.length()>0) {
				configServerUrl = configUriScheme + "://" + configHost + ":" + configPort + configBasePath;
			} else {
				configServerUrl = configUriScheme + "://" + configHost + configBasePath;
			}
		} else if(esc==ServerComponent.AUTH) { // Auth Server
			authUriScheme = scheme==null  ? authUriScheme : scheme;
			authHost = host==null  ? authHost : host;
			authPort = port==null  ? authPort : port;
			authBasePath = path==null  ? authBasePath : path;
			if(authPort.length()>0) {
				authServerUrl = authUriScheme + "://" + authHost + ":" + authPort + authBasePath;
			} else {
				authServerUrl = authUriScheme + "://" + authHost + authBasePath;
			}
		}
	}

	/**
	 * Get the full CNC URL
	 * @return the full URL
	 */
	public static String getCNCServerUrl( ) {
		return cncServerUrl;
	}

	/**
	 * Get the full config URL
	 * @return the full URL
	 */
	public static String getCONFIGServerUrl( ) {
		return configServerUrl;
	}

	/**
	 * Get the full auth URL
	 * @return the full URL
	 */
	public static String getAUTHServerUrl( ) {
		return authServerUrl;
	}

	/**
	 * Add an extra default header to all outgoing HTTP Requests
	 * @param name the header name
	 * @param value the header value
	 */
	public static void addExtraHeader( String name, String value) {
		// The header goes to the shared ApiInvoker instance, so it applies to every request sent
		// through it after this call.
		ApiInvoker.getInstance().addDefaultHeader(name, value);
	}

	/**
	 * Set the retry interval value in milliseconds
	 * @param _retryInterval The retry interval
	 */
	public static void setRetryInterval( Integer _retryInterval) {
		// Stored without a range or null check. The same applies to the other retry and wait
		// setters.
		retryInterval = _retryInterval;
	}

	/**
	 * Get the retry interval value in milliseconds
	 * @return The retry interval
	 */
	public static Integer getRetryInterval() {
		return retryInterval;
	}

	/**
	 * Set minimum waiting time for intermediate ack response
	 * @param _minWaitingTimeAckResponse Minimum ack wait time
	 */
	public static void setMinWaitingTimeAckResponse( Integer _minWaitingTimeAckResponse) {
		minWaitingTimeAckResponse = _minWaitingTimeAckResponse;
	}

	/**
	 * Get the min waiting time in seconds for intermediate ack response
	 * @return the minimum waiting time in seconds
	 */
	public static Integer getMinWaitingTimeAckResponse() {
		return minWaitingTimeAckResponse;
	}

	/**
	 * Set max retry attempts for failed requests
	 * @param _maxRetryAttempts maximum number of retry requests to be tried for a failed request
	 */
	public static void setMaxRetryAttempts( Integer _maxRetryAttempts) {
		maxRetryAttempts = _maxRetryAttempts;
	}
	/**
	 * Get max retry attempts for failed requests
	 * @return maximum number of retry requests to be tried for a failed request
	 */
	public static Integer getMaxRetryAttempts() {
		return maxRetryAttempts;
	}

	/**
	 * Retrieve the API base for a secure message
	 * @return the secure message base path
	 */
	public static String getBasePathSecureMessage() {
		// A fixed path, independent of the channel and of any server settings.
		return "/session";
	}
}
