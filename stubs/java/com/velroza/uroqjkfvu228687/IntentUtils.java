// Stand-in for the Airpush SDK's link opener (the SDK's core is not in the tree): hands a link
// or an action to the system, which picks the app that opens it.
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class IntentUtils {
    static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void openLink(Context context, String link) {
        openUrl(context, link);
    }

    static void openAction(Context context, String target, String action) {
        start(context, new Intent(action, Uri.parse(target)));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
