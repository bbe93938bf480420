/*
 * Builds a fixed table when the class loads, from exception class names to integer codes. Each
 * name's code is its position in the list plus one, so the order of the array is the code
 * assignment.
 */
package net.zalvovan.crash.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes recorded in a network log record in place of the response code when the request failed,
 * by the exception's class name. 1 is the unknown exception.
 */
class NetworkErrorCodes {
    /**
     * Filled once in the static block. Keys are the name strings and values are Integer codes.
     */
    static final Map CODES = new HashMap();

    static {
        // Order matters. Moving or inserting a name renumbers every name after it and changes the
        // code recorded for the same exception. New names added at the end keep the existing
        // codes.
        String[] names = {
                CrashConstants.UNKNOWN_EXCEPTION_NAME, CrashConstants.JAVA_LANG_EXCEPTION_NAME,
                CrashConstants.IO_EXCEPTION_NAME, CrashConstants.HTTP_RETRY_EXCEPTION_NAME,
                CrashConstants.INTERRUPTED_IO_EXCEPTION_NAME, CrashConstants.SOCKET_TIMEOUT_EXCEPTION_NAME,
                CrashConstants.MALFORMED_URL_EXCEPTION_NAME, CrashConstants.PROTOCOL_EXCEPTION_NAME,
                CrashConstants.SOCKET_EXCEPTION_NAME, CrashConstants.BIND_EXCEPTION_NAME,
                CrashConstants.CONNECT_EXCEPTION_NAME, CrashConstants.NO_ROUTE_TO_HOST_EXCEPTION_NAME,
                CrashConstants.PORT_UNREACHABLE_EXCEPTION_NAME, CrashConstants.UNKNOWN_HOST_EXCEPTION_NAME,
                CrashConstants.UNKNOWN_SERVICE_EXCEPTION_NAME, CrashConstants.URI_SYNTAX_EXCEPTION_NAME,
                CrashConstants.SSL_EXCEPTION_NAME, CrashConstants.SSL_HANDSHAKE_EXCEPTION_NAME,
                CrashConstants.SSL_KEY_EXCEPTION_NAME, CrashConstants.SSL_PEER_UNVERIFIED_EXCEPTION_NAME,
                CrashConstants.SSL_PROTOCOL_EXCEPTION_NAME, CrashConstants.GENERAL_SECURITY_EXCEPTION_NAME,
                CrashConstants.DIGEST_EXCEPTION_NAME, CrashConstants.INVALID_ALGORITHM_PARAMETER_EXCEPTION_NAME,
                CrashConstants.KEY_EXCEPTION_NAME, CrashConstants.INVALID_KEY_EXCEPTION_NAME,
                CrashConstants.KEY_MANAGEMENT_EXCEPTION_NAME, CrashConstants.KEY_STORE_EXCEPTION_NAME,
                CrashConstants.NO_SUCH_ALGORITHM_EXCEPTION_NAME, CrashConstants.NO_SUCH_PROVIDER_EXCEPTION_NAME,
                CrashConstants.SIGNATURE_EXCEPTION_NAME, CrashConstants.UNRECOVERABLE_ENTRY_EXCEPTION_NAME,
                CrashConstants.UNRECOVERABLE_KEY_EXCEPTION_NAME, CrashConstants.CERTIFICATE_ENCODING_EXCEPTION_NAME,
                CrashConstants.CERTIFICATE_EXCEPTION_NAME, CrashConstants.CERTIFICATE_EXPIRED_EXCEPTION_NAME,
                CrashConstants.CERTIFICATE_NOT_YET_VALID_EXCEPTION_NAME, CrashConstants.CERTIFICATE_PARSING_EXCEPTION_NAME,
                CrashConstants.CERTIFICATE_REVOKED_EXCEPTION_NAME, CrashConstants.CERT_PATH_BUILDER_EXCEPTION_NAME,
                CrashConstants.CERT_PATH_VALIDATOR_EXCEPTION_NAME, CrashConstants.CERT_STORE_EXCEPTION_NAME,
                CrashConstants.CRL_EXCEPTION_NAME,
        };
        // Codes start at 1: the first name (the unknown exception) gets 1, the second 2, and the
        // CRL name, 43rd in the list, gets 43. If two constants held the same string, put would
        // keep the later index.
        for (int i = 0; i < names.length; i++) {
            CODES.put(names[i], Integer.valueOf(i + 1));
        }
    }
}
