/*
 * Holds public static, non-final configuration strings, so any code can read or reassign them at
 * run time.
 */
package com.lorsato.column;

public class Constants {

    public static String apiKey = "YOUR_API_KEY";
    public static String googleClientId = "YOUR_WEB_CLIENT_ID";
    public static String supportEmail = "support@studio.example";
}
