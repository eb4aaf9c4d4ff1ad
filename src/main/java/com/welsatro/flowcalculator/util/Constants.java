/*
 * Holds one public static string constant, KEY_STRING, readable without creating an instance.
 */
package com.welsatro.flowcalculator.util;

public class Constants {

    public static final String KEY_STRING = "string";

}
