package com.fentenix.utils;

/**
 * Stand-in for the pay SDK's settings (the pay SDK can't be had here). The pay server's address
 * comes from the system property "fentenix.pay.server", so runs here point it at this machine.
 */
public class GlobalConfig {
    public static boolean debugMode = false;

    public static String payServer() {
        return System.getProperty("fentenix.pay.server", "http://payment.paysdk.example/");
    }
}
