// Stand-in for the BitLabs survey SDK (not served by any registry): a request's failure.
package ai.bitlabs.sdk.util;

public interface OnExceptionListener {
    void onException(Exception exception);
}
