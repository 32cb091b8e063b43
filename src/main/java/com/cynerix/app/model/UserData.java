/*
 * Holds one User record. getInstance lazily creates and then returns one process-wide instance,
 * while allocate builds separate instances already filled with a given user.
 */
package com.cynerix.app.model;

import java.io.Serializable;

/*
    Stores user data
 */
public class UserData implements Serializable {
    private User userInfo;

    /*
       Lazily created shared instance.
    */
    private static UserData instance = null;
    public static UserData getInstance() {
        if(instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    /**
     * Starts with no user, so getUserInfo returns null until setUserInfo runs.
     */
    protected UserData() {
        this.userInfo = null;
    }

    public static UserData allocate(User userInfo) {
        UserData obj = new UserData();
        obj.setUserInfo(userInfo);
        return obj;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }
}
