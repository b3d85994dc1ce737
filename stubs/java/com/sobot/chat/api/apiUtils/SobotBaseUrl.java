/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), SobotBaseUrl: the service host the
 * app sets. Nothing connects to it here, so it is not kept.
 */
package com.sobot.chat.api.apiUtils;

public class SobotBaseUrl {
    private SobotBaseUrl() {
    }

    public static void setApi_Host(String host) {
    }
}
