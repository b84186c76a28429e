/*
 * Holds the package name whose notifications NotificationService acts on.
 */
package com.cyverix.marknotificationasread;

public class AppConfig {
    public static final String PACKAGE_WHATSAPP = "com.whatsapp.w4b";

}
