package com.lanlevan.vrcamera.application;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;

/**
 * The signed-in user, read from the record table, so it is null while no one is signed in.
 */
public class SessionManager {
    private static SessionManager instance;
    private final DBRecordHelper recordHelper;

    private SessionManager() {
        recordHelper = AppHelper.getInstance().getRecordHelper();
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static DataUserInfo getUserInfo() {
        return getInstance().recordHelper.getUserInfo();
    }

    /**
     * Null while no one is signed in.
     */
    public static String getUserCode() {
        DataUserInfo user = getUserInfo();
        return user == null ? null : user.getUsercode();
    }

    public String getDomainname() {
        DataUserInfo user = getUserInfo();
        return user == null ? null : user.getDomainname();
    }
}
