// Stand-in for the in-store scan SDK: thrown when an action's JSON names no known handler.
package com.nortafen.m2m.internal.actions;

public class ActionHandlerFactoryException extends Exception {
    public ActionHandlerFactoryException(String message) {
        super(message);
    }
}
