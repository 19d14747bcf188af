/*
 * Central constants: a compile-time compression switch plus setting key names, each paired with a
 * default value stored as text.
 */
package de.pritanix.sql;

public class Consts {
	/**
	 * Read by the byte-array constructor of XmlRpcResultSet: when true, incoming bytes are
	 * inflated as a zlib stream before parsing. As a constant variable it is inlined into its
	 * readers at compile time, so changing it requires recompiling them.
	 */
	public static final boolean COMPRESS = true;

	/**
	 * Each _KEY names a setting and its _VALUE_DEFAULT gives the fallback as a String; numeric and
	 * flag defaults such as "2000" or "0" must be parsed by whoever reads them.
	 */
	public static final String SAS_PLATFORM_ENCODING_KEY = "sasPlatformEncoding";
	//dies ist der JVM Name
	public static final String SAS_PLATFORM_ENCODING_VALUE_DEFAULT = "utf-8";

	public static final String ABO_ENABLED_KEY = "aboEnabled";
	public static final String ABO_ENABLED_VALUE_DEFAULT = "0";

	public static final String MAXCHUNKHEIGHT_KEY = "maxChunkHeight";
	public static final String MAXCHUNKHEIGHT_VALUE_DEFAULT = "2000";

	public static final String MINCHUNKHEIGHT_KEY = "minChunkHeight";
	public static final String MINCHUNKHEIGHT_VALUE_DEFAULT = "100";

	public static final String TARGETCHUNKSIZE_KEY = "targetChunkSize";
	public static final String TARGETCHUNKSIZE_VALUE_DEFAULT = "20000";

	public static final String KEEPVIEWSETTINGS_KEY = "keepViewSettings";
	public static final String KEEPVIEWSETTINGS_VALUE_DEFAULT = "1";

	public static final String KEEPVIEWSETTINGSINITSTATE_KEY = "keepViewSettingsInitState";
	public static final String KEEPVIEWSETTINGSINITSTATE_VALUE_DEFAULT = "0";

	public static final String FONT_NAME_KEY = "fontName";
	public static final String FONT_NAME_VALUE_DEFAULT = "Arial";

	public static final String FONT_STYLE_KEY = "fontStyle";
	public static final String FONT_STYLE_VALUE_DEFAULT = "0";

	public static final String FONT_SIZE_KEY = "fontSize";
	public static final String FONT_SIZE_VALUE_DEFAULT = "12";

	public static final String VERIFICATION_CLASS_KEY = "verificationClass";
	/**
	 * The default is a fully qualified class name given as plain text.
	 */
	public static final String VERIFICATION_CLASS_VALUE_DEFAULT = "de.pritanix.dibeisa.xmlrpc.distributed.EmptyUserVerification";

	public static final String STOPSESSIONS_KEY = "stopSessionsOnExit";
	public static final String STOPSESSIONS_VALUE_DEFAULT = "0";

	public static final String KEEPVIEWSETTINGSONDRILL_KEY = "keepViewSettingsOnDrill";
	public static final String KEEPVIEWSETTINGSONDRILL_VALUE_DEFAULT = "0";
	
	/**
	 * This is the only key without a matching default constant.
	 */
	public static final String INFOTEXT_KEY = "infoText";
	
	public static final String KEEPREPORTTIME_KEY = "keepReportTime";
	public static final String KEEPREPORTTIME_VALUE_DEFAULT = "0";
		
	public static final String USESERVERSOCKET_KEY = "useServerSocket";
	public static final String USESERVERSOCKET_VALUE_DEFAULT = "0";
	
	public static final String SOCKET_CONNNECT_RETRY_KEY = "socketConnectRetry";
	public static final String SOCKET_CONNNECT_RETRY_VALUE_DEFAULT = "5";
}
