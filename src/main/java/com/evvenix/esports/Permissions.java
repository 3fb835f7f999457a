/*
 * Holds the package-specific permission name used with the Getui service.
 */
package com.evvenix.esports;

public final class Permissions {
    public static final class GetuiPermission {
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService.com.evvenix.esports";

    }
}
