package com.fentenix.utils;

import java.util.Map;

/**
 * Stand-in for the pay SDK's statistics reporter (the pay SDK can't be had here): logs the event.
 */
public class StatsReporter {
    public static void report(String event, Map<String, String> values) {
        Logger.d("StatsReporter", event + " " + values);
    }
}
