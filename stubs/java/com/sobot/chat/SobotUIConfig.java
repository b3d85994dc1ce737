/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), SobotUIConfig: the UI settings the
 * app sets. No Sobot screen runs here, so nothing reads them.
 */
package com.sobot.chat;

public class SobotUIConfig {
    /** Title bar colour (the app assigns a colour resource id). */
    public static int sobot_titleBgColor = -1;
}
