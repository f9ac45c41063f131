// Stand-in for the data SDK's permission check (the SDK's core is not in the tree): asks the
// platform whether this app holds the permission.
package com.soldavex.data.monetization.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean isGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
