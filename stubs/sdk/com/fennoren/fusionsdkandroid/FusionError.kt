// Stand-in for the survey card SDK's error type (the SDK is not served by any registry): the kinds
// FennoRenFusionUtil.describeError tells apart, each with the message it prints.
package com.fennoren.fusionsdkandroid

sealed class FusionError(val message: String) {
    /** The request never got an HTTP reply (no connection, timeout). */
    class NetworkError(message: String) : FusionError(message)

    /** HTTP 401 or 403: the access token was refused. */
    class AuthenticationError(message: String) : FusionError(message)

    /** The server answered but matched no survey. */
    class NoSurveysAvailable(message: String) : FusionError(message)

    /** HTTP 5xx, or a reply that could not be read; code is -1 when there was no HTTP error. */
    class ServerError(val code: Int, message: String) : FusionError(message)

    /** Any other refused request (4xx). */
    class ClientError(val code: Int, message: String) : FusionError(message)
}
