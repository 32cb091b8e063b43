// Backend replacement (a stand-in for the real backend, which can't be had): a failure reply
// (HTTP status, message and optional error karma type with its link).
package com.cynerix.stubserver;

public class ApiError extends RuntimeException {
    public final int status;
    public final String karmaType;
    public final String linkUrl;

    public ApiError(int status, String msg) {
        this(status, msg, null, null);
    }

    public ApiError(int status, String msg, String karmaType, String linkUrl) {
        super(msg);
        this.status = status;
        this.karmaType = karmaType;
        this.linkUrl = linkUrl;
    }
}
