/*
 * Reads the camera's Wi-Fi reply. PASSPHRASE goes into password, and an absent element stays null.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The camera's Wi-Fi name and password: {@code <LIST><SSID/><PASSPHRASE/></LIST>}.
 */
@Root(name = "LIST", strict = false)
public class NovatekWifiConfig {
    @Element(name = "SSID", required = false)
    public String ssid;
    @Element(name = "PASSPHRASE", required = false)
    public String password;
}
