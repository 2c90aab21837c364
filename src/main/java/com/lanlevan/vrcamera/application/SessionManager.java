/*
 * Answers who is signed in by reading the record table through AppHelper on every call, without
 * caching, so a sign-in or sign-out shows up on the next call.
 */
package com.lanlevan.vrcamera.application;

import com.lanlevan.module.net.user.DataUserInfo;

/**
 * The signed-in user, read from the record table, so it is null while no one is signed in.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Static, like getUserCode, so it needs no instance. The value comes straight from the record
     * helper each time.
     */
    public static DataUserInfo getUserInfo() {
        return AppHelper.getInstance().getRecordHelper().getUserInfo();
    }

    /**
     * Null while no one is signed in.
     */
    public static String getUserCode() {
        DataUserInfo user = getUserInfo();
        return user == null ? null : user.getUsercode();
    }

    /**
     * An instance method, unlike the other two, so callers reach it through getInstance.
     */
    public String getDomainname() {
        DataUserInfo user = getUserInfo();
        return user == null ? null : user.getDomainname();
    }
}
