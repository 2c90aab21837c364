package com.lanlevan.sp800.entity;

import com.lanlevan.novatek.entity.NovatekWifiConfig;

import org.simpleframework.xml.Root;

/**
 * The camera's Wi-Fi name and password, in the Novatek cameras' shape.
 */
@Root(name = "LIST", strict = false)
public class Sp800WifiConfig extends NovatekWifiConfig {
}
