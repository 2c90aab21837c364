/*
 * Carries a user record that Gson fills from a reply's data object in UserApi. Gson matches the
 * fields by name, so renaming a field stops it from being filled. Serializable lets Java
 * serialization write the record.
 */
package com.lanlevan.module.net.user;

/**
 * A signed-in user as the server returns it; the field names are the reply's keys.
 */
public class DataUserInfo implements java.io.Serializable {
    private String nickname;
    private String usercode;
    private String domainname;

    public DataUserInfo(String nickname, String usercode, String domainname) {
        this.nickname = nickname;
        this.usercode = usercode;
        this.domainname = domainname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getDomainname() {
        return domainname;
    }
}
