// Stand-in for the in-store scan SDK's internal exception.
package com.nortafen.m2m.internal.util;

public class M2MException extends Exception {
    public M2MException(String message) {
        super(message);
    }
}
