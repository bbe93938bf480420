/*
 * Holds string and int constants shared across the package: map and report keys, event names, log
 * tags, SDK version strings, an HTTP header name and value, and fully qualified names of JDK
 * network, I/O, certificate and security exceptions.
 */
package net.zalvovan.crash.impl;

class CrashConstants {
	/**
	 * Several constants further down repeat these exact strings under other names, so a key is
	 * identified by its string value, not by which constant produced it.
	 */
	public static final String USER_INFO_KEY = "userInfo";
	public static final String PRODUCT_KEY = "product";
	public static final String CARRIER_KEY = "carrier";
	public static final String LOCALE_KEY = "locale";
	public static final String FREE_MEMORY_KEY = "memfree";
	public static final String TOTAL_MEMORY_KEY = "memtotal";
	public static final String DISK_TOTAL_KEY = "disktotal";
	public static final String DISK_FREE_KEY = "diskfree";
	public static final String SD_TOTAL_KEY = "sdtotal";
	public static final String SD_FREE_KEY = "sdfree";
	public static final String BATTERY_KEY = "battery";
	public static final String ORIENTATION_KEY = "orientation";
	public static final String BREADCRUMBS_KEY = "breadcrumbs";
	public static final String PIRATED_KEY = "pirated";
	public static final String TIME_ZONE_KEY = "timeZone";
	public static final String CRASH_DATETIME_KEY = "crashDatetime";
	public static final String NDK_DUMP_KEY = "ndkDump";
	public static final String ANDROID_PLATFORM_KEY = "android";
	/**
	 * A text prefix rather than a key; it ends in two newlines, so whatever is appended starts
	 * after one blank line.
	 */
	public static final String ANR_MESSAGE_PREFIX = "Application Not Responding\n\n";
	public static final String SO_FILE_INFO_KEY = "soFileInfo";
	public static final String UNITY_VERSION_KEY = "unityVersion";
	public static final String GAME_CD_KEY = "gameCd";
	public static final String APP_VERSION_KEY = "appVersion";
	public static final String DEVICE_OS_KEY = "deviceOs";
	public static final String DEVICE_OS_VER_KEY = "deviceOsVer";
	public static final String DEVICE_MODEL_KEY = "deviceModel";
	/**
	 * An Android framework resource id for the platform's OK string, not a key.
	 */
	public static final int OK_BUTTON_RES_ID = android.R.string.ok;
	/**
	 * These equal the strings Class.getName() returns for the named JDK exceptions, so comparing
	 * them with an exception's class name matches only that exact class and never a subclass, e.g.
	 * SSLHandshakeException does not equal SSL_EXCEPTION_NAME.
	 */
	public static final String PROTOCOL_EXCEPTION_NAME = "java.net.ProtocolException";
	public static final String SOCKET_EXCEPTION_NAME = "java.net.SocketException";
	public static final String BIND_EXCEPTION_NAME = "java.net.BindException";
	public static final String CONNECT_EXCEPTION_NAME = "java.net.ConnectException";
	public static final String NO_ROUTE_TO_HOST_EXCEPTION_NAME = "java.net.NoRouteToHostException";
	public static final String PORT_UNREACHABLE_EXCEPTION_NAME = "java.net.PortUnreachableException";
	public static final String UNKNOWN_HOST_EXCEPTION_NAME = "java.net.UnknownHostException";
	public static final String UNKNOWN_SERVICE_EXCEPTION_NAME = "java.net.UnknownServiceException";
	public static final String URI_SYNTAX_EXCEPTION_NAME = "java.net.URISyntaxException";
	public static final String SSL_EXCEPTION_NAME = "javax.net.ssl.SSLException";
	public static final String SSL_HANDSHAKE_EXCEPTION_NAME = "javax.net.ssl.SSLHandshakeException";
	public static final String SSL_KEY_EXCEPTION_NAME = "javax.net.ssl.SSLKeyException";
	public static final String SSL_PEER_UNVERIFIED_EXCEPTION_NAME = "javax.net.ssl.SSLPeerUnverifiedException";
	public static final String SSL_PROTOCOL_EXCEPTION_NAME = "javax.net.ssl.SSLProtocolException";
	public static final String GENERAL_SECURITY_EXCEPTION_NAME = "java.security.GeneralSecurityException";
	public static final String DIGEST_EXCEPTION_NAME = "java.security.DigestException";
	public static final String INVALID_ALGORITHM_PARAMETER_EXCEPTION_NAME = "java.security.InvalidAlgorithmParameterException";
	public static final String KEY_EXCEPTION_NAME = "java.security.KeyException";
	public static final String INVALID_KEY_EXCEPTION_NAME = "java.security.InvalidKeyException";
	public static final String KEY_MANAGEMENT_EXCEPTION_NAME = "java.security.KeyManagementException";
	public static final String KEY_STORE_EXCEPTION_NAME = "java.security.KeyStoreException";
	public static final String NO_SUCH_ALGORITHM_EXCEPTION_NAME = "java.security.NoSuchAlgorithmException";
	public static final String NO_SUCH_PROVIDER_EXCEPTION_NAME = "java.security.NoSuchProviderException";
	public static final String SIGNATURE_EXCEPTION_NAME = "java.security.SignatureException";
	public static final String UNRECOVERABLE_ENTRY_EXCEPTION_NAME = "java.security.UnrecoverableEntryException";
	public static final String UNRECOVERABLE_KEY_EXCEPTION_NAME = "java.security.UnrecoverableKeyException";
	/**
	 * GEO_LOCATION_INFO_KEY holds the same "geoLocation" value.
	 */
	public static final String GEO_LOCATION_KEY = "geoLocation";
	public static final String USER_KEY_ID = "userKey";
	/**
	 * CARRIER_KEY, CARRIER_NAME_KEY and CARRIER_INFO_KEY are all "carrier"; changing one leaves
	 * the others unchanged.
	 */
	public static final String CARRIER_NAME_KEY = "carrier";
	public static final String SDK_VERSION_KEY = "sdkVersion";
	public static final String REPORT_DATETIME_KEY = "reportDatetime";
	/**
	 * ANDROID_PLATFORM_KEY, ANDROID_KEY and ANDROID_OS_KEY are all "android".
	 */
	public static final String ANDROID_KEY = "android";
	/**
	 * The "gameCd", "deviceOs" and "userKey" strings each appear under three constant names here,
	 * and "version" under two, so a change must be made to every copy to keep them in step.
	 */
	public static final String GAME_CD_ID_KEY = "gameCd";
	public static final String VERSION_NAME_KEY = "version";
	public static final String DEVICE_OS_NAME_KEY = "deviceOs";
	public static final String DEVICE_OS_VERSION_KEY = "deviceOsVer";
	public static final String DEVICE_MODEL_NAME_KEY = "deviceModel";
	public static final String GEO_LOCATION_INFO_KEY = "geoLocation";
	public static final String CARRIER_INFO_KEY = "carrier";
	public static final String IP_KEY = "ip";
	public static final String USER_KEY_INFO = "userKey";
	public static final String DATA_KEY = "data";
	public static final String ANDROID_OS_KEY = "android";
	public static final String RETRY_WHEN_HEADER = "Retry-When";
	public static final String RETRY_NEVER_VALUE = "never";
	/**
	 * Not a package-qualified name, so it never equals the name of any JDK exception listed here.
	 */
	public static final String UNKNOWN_EXCEPTION_NAME = "UnkownException";
	public static final String JAVA_LANG_EXCEPTION_NAME = "java.lang.Exception";
	public static final String IO_EXCEPTION_NAME = "java.io.IOException";
	public static final String HTTP_RETRY_EXCEPTION_NAME = "java.net.HttpRetryException";
	public static final String INTERRUPTED_IO_EXCEPTION_NAME = "java.io.InterruptedIOException";
	public static final String SOCKET_TIMEOUT_EXCEPTION_NAME = "java.net.SocketTimeoutException";
	public static final String MALFORMED_URL_EXCEPTION_NAME = "java.net.MalformedURLException";
	/**
	 * SDK_PLATFORM_VERSION repeats this version text after an "Android_" prefix, so the two must
	 * be changed together.
	 */
	public static final String SDK_VERSION_NAME = "v1.1.1";
	public static final String CERTIFICATE_ENCODING_EXCEPTION_NAME = "java.security.cert.CertificateEncodingException";
	public static final String CERTIFICATE_EXCEPTION_NAME = "java.security.cert.CertificateException";
	public static final String CERTIFICATE_EXPIRED_EXCEPTION_NAME = "java.security.cert.CertificateExpiredException";
	public static final String CERTIFICATE_NOT_YET_VALID_EXCEPTION_NAME = "java.security.cert.CertificateNotYetValidException";
	public static final String CERTIFICATE_PARSING_EXCEPTION_NAME = "java.security.cert.CertificateParsingException";
	public static final String CERTIFICATE_REVOKED_EXCEPTION_NAME = "java.security.cert.CertificateRevokedException";
	public static final String CERT_PATH_BUILDER_EXCEPTION_NAME = "java.security.cert.CertPathBuilderException";
	public static final String CERT_PATH_VALIDATOR_EXCEPTION_NAME = "java.security.cert.CertPathValidatorException";
	public static final String CERT_STORE_EXCEPTION_NAME = "java.security.cert.CertStoreException";
	public static final String CRL_EXCEPTION_NAME = "java.security.cert.CRLException";
	public static final String SDK_PLATFORM_VERSION = "Android_v1.1.1";
	public static final String LOG_TAG = "CrashReporter";
	public static final String API_TAG = "API";
	public static final String REPORT_URL_KEY = "report_url";
	public static final String APPLOAD_URL_KEY = "appload_url";
	public static final String LATENCY_URL_KEY = "latency_url";
	public static final String NETWORK_LOG_COUNT_KEY = "networklog_count";
	public static final String DOMAIN_KEY = "domain";
	public static final String CRASH_REPORT_KEY = "crashReport";
	/**
	 * Upper-case event names; ANR_EVENT's value is "ANR_OCCURRED", not "ANR".
	 */
	public static final String SESSION_START_EVENT = "SESSION_START";
	public static final String CRASH_EVENT = "CRASH";
	public static final String ANR_EVENT = "ANR_OCCURRED";
	public static final String GAME_CD_REPORT_KEY = "gameCd";
	public static final String DEVICE_OS_REPORT_KEY = "deviceOs";
	public static final String USER_KEY_REPORT = "userKey";
	public static final String VERSION_KEY = "version";
	/**
	 * "SDKVer" here and "sdkVersion" in SDK_VERSION_KEY are different keys despite the similar
	 * names.
	 */
	public static final String SDK_VER_KEY = "SDKVer";
	public static final String TYPE_KEY = "type";
	public static final String CPU_TYPE_KEY = "cpuType";
	public static final String EXCEPTION_NAME_KEY = "exceptionName";
	public static final String EXCEPTION_DETAIL_KEY = "exceptionDetail";
	public static final String DEVICE_KEY = "device";
	public static final String OS_KEY = "os";
	public static final String GEO_KEY = "geo";
}
