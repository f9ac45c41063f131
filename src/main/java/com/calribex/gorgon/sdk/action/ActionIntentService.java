/*
 * Checks an action broadcast forwarded by ActionEventReceiver and records it through
 * ActionAnalytics against the matching ActionHandler. onHandleIntent first initializes GorgonSdk.
 * It then checks, in order, that external listening is on, that the action extra is present, that
 * it names an ActionType once the platform action prefix is removed, that the SDK has a handler
 * for that type, and that the app ID extra is present. Each failed check returns early. Every
 * failure except a missing handler tracks its own event code first, and the handler is tracked
 * only when all checks pass.
 */
package com.calribex.gorgon.sdk.action;

import android.app.IntentService;
import android.content.Intent;
import androidx.annotation.Nullable;

import com.calribex.gorgon.sdk.GorgonSdk;
import com.calribex.gorgon.sdk.SdkConfig;
import com.calribex.gorgon.sdk.action.analytics.ActionAnalytics;
import com.calribex.gorgon.sdk.action.handler.ActionHandler;
import com.calribex.gorgon.sdk.action.type.ActionType;
import com.calribex.gorgon.sdk.util.GorgonLogger;
import com.calribex.gorgon.sdk.util.StringUtils;

public class ActionIntentService
        extends IntentService {

    // Extra params
    private static final String EXTERNAL_APP_ID = "EXTERNAL_APP_ID";
    private static final String EXTERNAL_ACTION_TYPE = "EXTERNAL_ACTION_TYPE";

    public ActionIntentService() {
        super(ActionIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The wake lock that ActionEventReceiver took for this intent is released however it ends.
        try {
            //================//
            //    SDK init    //
            //================//
            GorgonSdk.init(getApplicationContext());
            // When the SDK reports listening disabled, this returns before any extra is read and
            // sends GorgonSdk.initErrorCode as text with the event.
            if (!GorgonSdk.getInstance().isExternalListeningEnabled()) {
                GorgonLogger.log(getClass(), "External listening not available");
                GorgonSdk.getInstance();
                ActionAnalytics.track("ACTION_AIS_ELNA", String.valueOf(GorgonSdk.initErrorCode));
                return;
            }

            //================//
            // EXTRA: ACTION  //
            //================//
            String actionTypeString;
            try {
                // A null intent throws here and is caught, so it ends with ACTION_AIS_EEA.
                actionTypeString = intent.getStringExtra(EXTERNAL_ACTION_TYPE);
            } catch (Exception ex) {
                GorgonLogger.log(getClass(), "Exception caught while fetching external action {ex=" + ex + "}");
                ActionAnalytics.track("ACTION_AIS_EEA");
                return;
            }
            if (StringUtils.isEmpty(actionTypeString)) {
                GorgonLogger.log(getClass(), "Null/Empty external action");
                ActionAnalytics.track("ACTION_AIS_NEEA");
                return;
            }

            //================//
            // EXTRA: STRING  //
            //================//
            actionTypeString = actionTypeString.replace("android.intent.action.", "");
            // Removing the prefix turns android.intent.action.PACKAGE_ADDED into PACKAGE_ADDED. An
            // action that is exactly the prefix becomes empty and stops here.
            if (StringUtils.isEmpty(actionTypeString)) {
                GorgonLogger.log(getClass(), "Null/Empty action type");
                ActionAnalytics.track("ACTION_AIS_NEAT");
                return;
            }

            //================//
            // EXTRA: ENUM    //
            //================//
            ActionType actionType;
            try {
                // valueOf needs an exact, case-sensitive constant name and throws
                // IllegalArgumentException otherwise, so an unknown action is tracked with the
                // stripped string.
                actionType = ActionType.valueOf(actionTypeString);
            } catch (Exception ex) {
                GorgonLogger.log(getClass(), "Wrong action type {actionTypeString=" + actionTypeString + "}");
                ActionAnalytics.track("ACTION_AIS_WAT", actionTypeString);
                return;
            }

            //==============================//
            // Map: Action -> ActionHandler //
            //==============================//
            ActionHandler actionHandler = GorgonSdk.getInstance().getActionHandlers().get(actionType);
            // A recognised type with no registered handler is ignored without an analytics event,
            // unlike the other early exits.
            if (actionHandler == null) {
                GorgonLogger.log(getClass(), "Unnecessary action type {actionType=" + actionType + "}");
                return;
            }

            //===================//
            //     EXTRA: ID     //
            //===================//
            String externalAppId;
            try {
                externalAppId = intent.getStringExtra(EXTERNAL_APP_ID);
            } catch (Exception ex) {
                GorgonLogger.log(getClass(), "Exception caught while fetching external app ID {ex=" + ex + "}");
                ActionAnalytics.track("ACTION_AIS_EEAI");
                return;
            }
            // The app ID extra must be non-empty even when SdkConfig has its own app ID, because
            // this check runs first. The final event uses SdkConfig's ID when it is non-empty and
            // this extra otherwise.
            if (StringUtils.isEmpty(externalAppId)) {
                GorgonLogger.log(getClass(), "Null/Empty external app ID");
                ActionAnalytics.track("ACTION_AIS_NEEAI");
                return;
            }

            //=========================//
            //        TRACK            //
            //=========================//
            ActionAnalytics.track(actionHandler, (!StringUtils.isEmpty(SdkConfig.getInstance().getAppId())) ?
                    SdkConfig.getInstance().getAppId() : externalAppId);
        } finally {
            if (intent != null) {
                ActionEventReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
