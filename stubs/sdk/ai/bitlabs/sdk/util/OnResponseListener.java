// Stand-in for the BitLabs survey SDK (not served by any registry): a request's answer.
package ai.bitlabs.sdk.util;

public interface OnResponseListener<T> {
    void onResponse(T response);
}
