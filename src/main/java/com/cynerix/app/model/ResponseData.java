/*
 * Serializable wrapper for a User, which stays null unless filled by something other than the
 * constructor.
 */
package com.cynerix.app.model;

import java.io.Serializable;

public class ResponseData implements Serializable {
	private User userInfo=null;

    public ResponseData( ) {
        super();
    }

    public User getUserInfo() {
        return userInfo;
    }

}
