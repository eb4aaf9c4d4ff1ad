/*
 * Holds one public static boolean constant, ON, fixed at true at compile time.
 */
package com.welsatro.flowcalculator.util;

public class LoggerConfig {

    public static final boolean ON = true;

}
