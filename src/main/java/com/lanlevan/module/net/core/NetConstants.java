/*
 * Holds one constant, a base web address for resources.
 */
package com.lanlevan.module.net.core;

public class NetConstants {
    public static final String RESOURCE_URL = "http://www.test.panocam.example/";
}
