/*
 * Forwards an incoming broadcast to ActionIntentService as an explicit intent, passing the
 * broadcast's action and an app ID from its data URI as string extras. A missing value becomes "".
 * The service is started under a wake lock, which the service releases.
 */
package com.calribex.gorgon.sdk.action;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.calribex.gorgon.sdk.util.GorgonLogger;
import com.calribex.gorgon.sdk.util.StringUtils;

/**
 * Receives external action broadcasts and forwards them to {@link ActionIntentService}.
 */
public class ActionEventReceiver
        extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String externalAction = intent.getAction();
        externalAction = (StringUtils.isEmpty(externalAction)) ? "" : externalAction;

        String externalAppId;
        if (intent.getData() != null) {
            // For data such as package:com.example.app, the scheme-specific part is
            // com.example.app.
            externalAppId = intent.getData().getEncodedSchemeSpecificPart();
        } else {
            externalAppId = null;
        }
        externalAppId = (StringUtils.isEmpty(externalAppId)) ? "" : externalAppId;

        Intent actionIntent = new Intent(context, ActionIntentService.class);
        // These keys must match the extra names that ActionIntentService reads.
        actionIntent.putExtra("EXTERNAL_ACTION_TYPE", externalAction);
        actionIntent.putExtra("EXTERNAL_APP_ID", externalAppId);

        GorgonLogger.log(getClass(), "Triggering Action Intent {" + "externalAction=" + externalAction + ", " + "externalAppId=" + externalAppId + "}");

        try {
            // If the start fails, the failure is only logged and the broadcast is dropped.
            startWakefulService(context, actionIntent);
        } catch (Exception ex) {
            GorgonLogger.log(getClass(), "Unable to start Wakeful service {" + "ex=" + ex + "}");
        }
    }
}
