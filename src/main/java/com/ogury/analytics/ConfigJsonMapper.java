/*
 * Converts SDK configuration between SdkConfig objects and JSON, in both directions. parseConfig
 * reads a required id, flag and timestamp, then optional blocks for session, triggers, conditions,
 * ids, sub-campaign, ranges, section and backoff. It hands each trigger and condition element to
 * parseTrigger and parseCondition, while toJson writes the same keys back and uses conditionToJson
 * for conditions. The context field is passed to every trigger and condition constructor, and the
 * version field selects between older and newer layouts of the primary id list and of type 6
 * condition values. Any JSONException is wrapped in a ConfigException, but a bad element inside
 * the trigger, condition or range arrays is only logged and skipped.
 */
package com.ogury.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms a config object to its json representation and vice-versa.
 */
public class ConfigJsonMapper {

    /**
     * Every key is an alias of a ConfigKeys constant, so parsing and serializing share the same
     * strings and renaming one affects both directions.
     */
    public static final String KEY_ID = ConfigKeys.ID;
    public static final String KEY_FLAG = ConfigKeys.FLAG;
    public static final String KEY_TIMESTAMP = ConfigKeys.TIMESTAMP;
    public static final String KEY_TRIGGERS = ConfigKeys.TRIGGERS;
    public static final String KEY_TRIGGER_TYPE = ConfigKeys.TRIGGER_TYPE;
    public static final String KEY_TRIGGER_INT = ConfigKeys.TRIGGER_INT;
    public static final String KEY_TRIGGER_LONG = ConfigKeys.TRIGGER_LONG;
    public static final String KEY_TRIGGER_OPT_LONG = ConfigKeys.TRIGGER_OPT_LONG;
    public static final String KEY_TRIGGER_INTERVAL = ConfigKeys.TRIGGER_INTERVAL;
    public static final String KEY_INTERVAL_COUNT = ConfigKeys.INTERVAL_COUNT;
    public static final String KEY_INTERVAL_PERIOD = ConfigKeys.INTERVAL_PERIOD;
    public static final String KEY_TRIGGER_NAME = ConfigKeys.TRIGGER_NAME;
    public static final String KEY_CONDITIONS_OBJ = ConfigKeys.CONDITIONS_OBJ;
    public static final String KEY_PRIMARY_IDS = ConfigKeys.PRIMARY_IDS;
    public static final String KEY_SECONDARY_IDS = ConfigKeys.SECONDARY_IDS;
    public static final String KEY_SUB_OBJ = ConfigKeys.SUB_OBJ;
    public static final String KEY_SUB_FLAG = ConfigKeys.SUB_FLAG;
    public static final String KEY_SUB_VALUE = ConfigKeys.SUB_VALUE;
    public static final String KEY_CONDITIONS = ConfigKeys.CONDITIONS;
    public static final String KEY_CONDITION_TYPE = ConfigKeys.CONDITION_TYPE;
    public static final String KEY_CONDITION_FLAG = ConfigKeys.CONDITION_FLAG;
    public static final String KEY_CONDITION_VALUE = ConfigKeys.CONDITION_VALUE;
    public static final String KEY_CONDITION_VALUE2 = ConfigKeys.CONDITION_VALUE2;
    public static final String KEY_RANGES = ConfigKeys.RANGES;
    public static final String KEY_RANGE_START = ConfigKeys.RANGE_START;
    public static final String KEY_RANGE_NAME = ConfigKeys.RANGE_NAME;
    public static final String KEY_RANGE_END = ConfigKeys.RANGE_END;
    public static final String KEY_SECTION =ConfigKeys.SECTION;
    public static final String KEY_SECTION_TYPE =ConfigKeys.SECTION_TYPE;
    public static final String KEY_SECTION_TEXT =ConfigKeys.SECTION_TEXT;
    public static final String KEY_SECTION_LABEL =ConfigKeys.SECTION_LABEL;
    public static final String KEY_SECTION_SIZE =ConfigKeys.SECTION_SIZE;
    public static final String KEY_SECTION_OFFSET =ConfigKeys.SECTION_OFFSET;
    public static final String KEY_BACKOFF =ConfigKeys.BACKOFF;
    public static final String KEY_BACKOFF_MODE =ConfigKeys.BACKOFF_MODE;
    public static final String KEY_BACKOFF_RETRIES =ConfigKeys.BACKOFF_RETRIES;
    public static final String KEY_BACKOFF_MIN =ConfigKeys.BACKOFF_MIN;
    public static final String KEY_BACKOFF_MAX =ConfigKeys.BACKOFF_MAX;
    public static final String KEY_BACKOFF_STEP =ConfigKeys.BACKOFF_STEP;
    public static final String KEY_BACKOFF_FACTOR =ConfigKeys.BACKOFF_FACTOR;
    public static final String KEY_SESSION = ConfigKeys.SESSION;
    public static final String KEY_SESSION_ID = ConfigKeys.SESSION_ID;
    public static final String KEY_SESSION_TOKEN = ConfigKeys.SESSION_TOKEN;

    /**
     * Passed into each trigger and condition constructor by parseTrigger and parseCondition.
     */
    public Context context;
    /**
     * Format level read while parsing. At 3 or above, the primary ids are read as an int array,
     * and below 3 as a single boolean. At 2 or above, a flagged type 6 condition gets its two
     * values. The field is public and mutable, so changing it after construction changes how later
     * parses behave.
     */
    public int version;

    public ConfigJsonMapper(Context context) {
        this.context = context;
        // Defaults to 3, the newest layout handled here; toJson always writes that layout whatever
        // this field holds.
        this.version = 3;
    }

    /**
     * Builds an SdkConfig by filling builder.config field by field and calling build at the end.
     * The top-level blocks are independent of each other: an absent optional block leaves the
     * builder's default in place, but a present block that lacks one of its required keys throws
     * and fails the whole parse.
     */
    public SdkConfig parseConfig(JSONObject json) throws ConfigException {

        try {
            SdkConfig.Builder builder = new SdkConfig.Builder();

            // id, flag and timestamp are mandatory; getString, getBoolean and getLong throw
            // JSONException when a key is missing or not convertible, and that becomes a
            // ConfigException.
            String id = json.getString(KEY_ID);
            builder.config.id = id;

            boolean remote = json.getBoolean(KEY_FLAG);
            SdkConfig.setRemoteState(builder.config, remote);

            long timestamp = json.getLong(KEY_TIMESTAMP);
            builder.config.timestamp = timestamp;

            // The session block is optional, but once present it must contain an id; a missing
            // token falls back to an empty string instead of failing.
            JSONObject sessionObj = json.optJSONObject(KEY_SESSION);
            if (sessionObj != null) {
                String sessionId = sessionObj.getString(KEY_SESSION_ID);
                String sessionToken = sessionObj.optString(KEY_SESSION_TOKEN, "");

                SdkConfig.setSessionEnabled(builder.config, true);
                builder.config.sessionId = sessionId;
                builder.config.sessionToken = sessionToken;
            }

            JSONArray triggersJson = json.optJSONArray(KEY_TRIGGERS);
            if (triggersJson != null) {
                // A HashSet, so triggers that are equal under Trigger's equals and hashCode
                // collapse into one entry.
                Set<Trigger> triggers = new HashSet<>();
                for (int i = 0; i < triggersJson.length(); i++) {

                    // Each element is parsed in its own try block, so a malformed element or a
                    // failing constructor is logged and skipped while the remaining elements still
                    // load.
                    try {
                        JSONObject triggerJson = triggersJson.getJSONObject(i);
                        Trigger trigger = parseTrigger(triggerJson);
                        // parseTrigger returns null for unsupported types, and those are dropped
                        // without being logged.
                        if (trigger != null) {
                            triggers.add(trigger);
                        }
                    } catch (Exception e) {
                        Logger.logException(e, 1);
                    }
                }

                // The interval and trigger name become mandatory only when at least one trigger
                // survived. If every element failed or had an unknown type, these keys are never
                // read and triggers stay disabled; for example, an array of two type 7 entries
                // leaves the set empty, so a missing interval causes no error.
                if (!triggers.isEmpty()) {
                    JSONObject intervalObj = json.getJSONObject(KEY_TRIGGER_INTERVAL);
                    SdkConfig.Interval interval = new SdkConfig.Interval(
                            intervalObj.getInt(KEY_INTERVAL_COUNT),
                            intervalObj.getLong(KEY_INTERVAL_PERIOD)
                    );

                    String triggerName = json.getString(KEY_TRIGGER_NAME);
                    SdkConfig.setTriggersEnabled(builder.config, true);
                    builder.config.triggers = triggers;
                    builder.config.triggerInterval = interval;
                    builder.config.triggerName = triggerName;
                }
            }

            // Conditions use the same skip-on-error pattern as triggers but need no companion
            // keys; an empty result leaves builder.config.conditions untouched.
            JSONArray conditionsJson = json.optJSONArray(KEY_CONDITIONS);
            if (conditionsJson != null) {
                Set<Condition> conditions = new HashSet<>();
                for (int i = 0; i < conditionsJson.length(); i++) {

                    try {
                        JSONObject conditionJson = conditionsJson.getJSONObject(i);
                        Condition condition = parseCondition(conditionJson);
                        if (condition != null) {
                            conditions.add(condition);
                        }
                    } catch (Exception e) {
                        Logger.logException(e, 1);
                    }
                }

                if (!conditions.isEmpty()) {
                    builder.config.conditions = conditions;
                }
            }

            JSONObject conditionsObj = json.optJSONObject(KEY_CONDITIONS_OBJ);
            if (conditionsObj != null) {
                Set<Integer> primaryIds = new HashSet<>();
                Set<Integer> secondaryIds = new HashSet<>();

                // At version 3 and later the primary ids are an int array. Older versions store a
                // single boolean, where true maps to the single id 1 and false to no ids.
                if (version >= 3) {
                    // Unlike the trigger, condition and range arrays, a non-integer element here
                    // throws and fails the whole parse.
                    JSONArray primaryJson = conditionsObj.getJSONArray(KEY_PRIMARY_IDS);
                    for (int i = 0; i < primaryJson.length(); i++) {
                        int primaryId = primaryJson.getInt(i);
                        primaryIds.add(primaryId);
                    }
                } else {
                    boolean useDefaultId = conditionsObj.getBoolean(KEY_PRIMARY_IDS);
                    if (useDefaultId) {
                        primaryIds.add(1);
                    }
                }
                // Secondary ids are read, and both sets assigned, only when at least one primary
                // id exists; with an empty primary list the secondary array is never read and may
                // be absent.
                if (!primaryIds.isEmpty()) {
                    JSONArray secondairyJson = conditionsObj.getJSONArray(KEY_SECONDARY_IDS);
                    for (int i = 0; i < secondairyJson.length(); i++) {
                        int secondaryId = secondairyJson.getInt(i);
                        secondaryIds.add(secondaryId);
                    }

                    builder.config.primaryIds = primaryIds;
                    builder.config.secondaryIds = secondaryIds;
                }
            }

            JSONObject subsObj = json.optJSONObject(KEY_SUB_OBJ);
            if (subsObj != null) {
                // The flag is required whenever the block is present; the value is read, and the
                // sub-campaign enabled, only when the flag is true.
                boolean subsFlag = subsObj.getBoolean(KEY_SUB_FLAG);
                if (subsFlag) {
                    String subsValue = subsObj.getString(KEY_SUB_VALUE);
                    SdkConfig.setSubCampaignEnabled(builder.config, subsFlag);
                    builder.config.subCampaign = subsValue;
                }
            }

            JSONArray rangesJson = json.optJSONArray(KEY_RANGES);
            if (rangesJson != null) {
                Set<IntRange> ranges = new HashSet<>();
                for (int i = 0; i < rangesJson.length(); i++) {

                    // Each range needs both start and end; an element missing either is logged and
                    // skipped, and the others are kept.
                    try {
                        JSONObject rangeJson = rangesJson.getJSONObject(i);
                        IntRange range = new IntRange(
                                rangeJson.getInt(KEY_RANGE_START),
                                rangeJson.getInt(KEY_RANGE_END)
                        );
                        ranges.add(range);
                    } catch (Exception e) {
                        Logger.logException(e, 1);
                    }
                }

                // The range name becomes required only when at least one range parsed, and it is
                // stored as the config's sessionName.
                boolean useRanges = !ranges.isEmpty();
                if (useRanges) {
                    String sessionName = json.getString(KEY_RANGE_NAME);
                    SdkConfig.setRangesEnabled(builder.config, useRanges);
                    builder.config.ranges = ranges;
                    builder.config.sessionName = sessionName;
                }
            }

            JSONObject fakeObj = json.optJSONObject(KEY_SECTION);
            if (fakeObj != null) {
                // The section type is required, and 0 means no section, so the remaining keys are
                // skipped. Any other type requires text, label and size, while the offset defaults
                // to 0.
                int type = fakeObj.getInt(KEY_SECTION_TYPE);
                if (type != 0) {
                    String text = fakeObj.getString(KEY_SECTION_TEXT);
                    String label = fakeObj.getString(KEY_SECTION_LABEL);
                    int textSize = fakeObj.getInt(KEY_SECTION_SIZE);
                    int yOffset = fakeObj.optInt(KEY_SECTION_OFFSET, 0);

                    builder.config.sectionType = type;
                    builder.config.sectionText = text;
                    builder.config.sectionLabel = label;
                    builder.config.sectionSize = textSize;
                    builder.config.sectionYOffset = yOffset;
                }
            }

            // Every path below assigns a non-null backoffPolicy. Mode 1 builds a full policy,
            // while an absent block, mode 0 or any other mode yields BackoffPolicy(0).
            JSONObject backoffObj = json.optJSONObject(KEY_BACKOFF);
            if (backoffObj != null) {
                int type = backoffObj.getInt(KEY_BACKOFF_MODE);
                if (type != 0) {
                    BackoffPolicy policy;
                    switch (type) {
                        case 1:
                            // Each mode 1 parameter is optional and has its own default. For
                            // example, a block holding only mode 1 and a retries value of 3 gives
                            // retries 3, min 900000, max 910000, step 30000 and factor 1.
                            int retries = backoffObj.optInt(
                                    KEY_BACKOFF_RETRIES,
                                    0
                            );
                            long minDelay = backoffObj.optLong(
                                    KEY_BACKOFF_MIN,
                                    900000L
                            );
                            long maxDelay = backoffObj.optLong(
                                    KEY_BACKOFF_MAX,
                                    910000L
                            );
                            long longStep = backoffObj.optLong(
                                    KEY_BACKOFF_STEP,
                                    30000L
                            );
                            int iterativeFactor = backoffObj.optInt(
                                    KEY_BACKOFF_FACTOR,
                                    1
                            );

                            policy = new BackoffPolicy(
                                    type,
                                    retries,
                                    minDelay,
                                    maxDelay,
                                    longStep,
                                    iterativeFactor);
                            break;
                        // An unrecognised nonzero mode is treated exactly like mode 0.
                        default:
                            policy = new BackoffPolicy(0);
                            break;
                    }
                    builder.config.backoffPolicy = policy;
                } else {
                    builder.config.backoffPolicy = new BackoffPolicy(0);
                }
            } else {
                builder.config.backoffPolicy = new BackoffPolicy(0);
            }

            return builder.build();

        } catch (JSONException e) {
            // Only JSONException is translated here; unchecked exceptions, including those from
            // build, propagate as they are.
            throw new ConfigException(e);
        }
    }

    /**
     * Serializes a config into the layout parseConfig reads, always in the version 3 form with the
     * primary ids as an array. Each optional block is written only when its enabled flag and data
     * are present, so a disabled feature is left out rather than written as an empty block.
     */
    public JSONObject toJson(SdkConfig config) throws ConfigException {
        try {
            JSONObject json = new JSONObject();

            // id, flag and timestamp are written unconditionally, matching the three keys
            // parseConfig requires.
            json.put(KEY_ID, config.id);
            json.put(KEY_FLAG, config.remoteState);
            json.put(KEY_TIMESTAMP, config.timestamp);

            // The session is written only when it is enabled and an id exists, because parseConfig
            // requires the id inside the session block.
            if (config.sessionEnabled && config.sessionId != null) {
                JSONObject sessionJson = new JSONObject();
                sessionJson.put(KEY_SESSION_ID, config.sessionId);
                sessionJson.put(KEY_SESSION_TOKEN, config.sessionToken);

                json.put(KEY_SESSION, sessionJson);
            }

            // Triggers need the enabled flag and a nonempty set. Each trigger writes its type,
            // int, long and optional long parameters, the four keys parseTrigger reads back.
            if (config.triggersEnabled && config.triggers != null && !config.triggers.isEmpty()) {

                JSONArray triggersJson = new JSONArray();
                for (Trigger trigger : config.triggers) {
                    JSONObject triggerJson = new JSONObject();
                    triggerJson.put(KEY_TRIGGER_TYPE, trigger.getType());
                    triggerJson.put(KEY_TRIGGER_INT, trigger.intParam);
                    triggerJson.put(KEY_TRIGGER_LONG, trigger.longParam);
                    triggerJson.put(KEY_TRIGGER_OPT_LONG, trigger.optionalLongParam);

                    triggersJson.put(triggerJson);
                }
                json.put(KEY_TRIGGERS, triggersJson);

                // The interval and the name are each written only when set. parseConfig requires
                // both whenever at least one trigger is parsed, so both must be set for the config
                // to read back.
                if (config.triggerInterval != null) {
                    JSONObject triggerIntervalJson = new JSONObject();
                    triggerIntervalJson.put(KEY_INTERVAL_COUNT, config.triggerInterval.count);
                    triggerIntervalJson.put(KEY_INTERVAL_PERIOD, config.triggerInterval.period);

                    json.put(KEY_TRIGGER_INTERVAL, triggerIntervalJson);
                }

                if (config.triggerName != null && !config.triggerName.isEmpty()) {
                    json.put(KEY_TRIGGER_NAME, config.triggerName);
                }
            }

            // Conditions are written whatever the enabled flags hold, matching parseConfig, which
            // has no enabled flag for them.
            if (config.conditions != null && !config.conditions.isEmpty()) {

                JSONArray conditionsJson = new JSONArray();
                for (Condition condition : config.conditions) {
                    JSONObject conditionJson = conditionToJson(condition);
                    conditionsJson.put(conditionJson);
                }
                json.put(KEY_CONDITIONS, conditionsJson);
            }

            // The id block is written only when both sets are nonempty, and always in array form.
            // A parser with version below 3 would read the primary key as a boolean instead.
            if (!config.primaryIds.isEmpty() && !config.secondaryIds.isEmpty()) {
                JSONObject IdsJson = new JSONObject();

                JSONArray primaryJson = new JSONArray();
                for (Integer id : config.primaryIds) {
                    primaryJson.put(id.intValue());
                }
                IdsJson.put(KEY_PRIMARY_IDS, primaryJson);

                JSONArray secondaryJson = new JSONArray();
                for (Integer id : config.secondaryIds) {
                    secondaryJson.put(id.intValue());
                }
                IdsJson.put(KEY_SECONDARY_IDS, secondaryJson);

                json.put(KEY_CONDITIONS_OBJ, IdsJson);
            }

            // The flag written is always true here, because the block is only reached when
            // subCampaignEnabled is set.
            if (config.subCampaignEnabled && config.subCampaign != null && !config.subCampaign.isEmpty()) {
                JSONObject subsJson = new JSONObject();
                subsJson.put(KEY_SUB_FLAG, config.subCampaignEnabled);
                subsJson.put(KEY_SUB_VALUE, config.subCampaign);

                json.put(KEY_SUB_OBJ, subsJson);
            }

            // Ranges also require a nonempty sessionName, which goes under the range name key that
            // parseConfig requires whenever ranges are present.
            if (config.rangesEnabled && config.ranges != null && !config.ranges.isEmpty()
                    && config.sessionName != null && !config.sessionName.isEmpty()) {
                json.put(KEY_RANGE_NAME, config.sessionName);
                JSONArray rangesJson = new JSONArray();
                for (IntRange range : config.ranges) {
                    JSONObject rangeJson = new JSONObject();
                    rangeJson.put(KEY_RANGE_START, range.start);
                    rangeJson.put(KEY_RANGE_END, range.end);
                    rangesJson.put(rangeJson);
                }
                json.put(KEY_RANGES, rangesJson);
            }

            // A section requires a nonzero type plus non-null text and label; size and offset are
            // written as stored.
            if (config.sectionType != 0
                    && config.sectionText != null
                    && config.sectionLabel != null) {
                JSONObject fakeJson = new JSONObject();

                fakeJson.put(KEY_SECTION_TYPE, config.sectionType);
                fakeJson.put(KEY_SECTION_TEXT, config.sectionText);
                fakeJson.put(KEY_SECTION_LABEL, config.sectionLabel);
                fakeJson.put(KEY_SECTION_SIZE, config.sectionSize);
                fakeJson.put(KEY_SECTION_OFFSET, config.sectionYOffset);

                json.put(KEY_SECTION, fakeJson);
            }

            // A backoff block is always written. Only mode 1 carries parameters; every other case
            // writes mode 0, which parses back to BackoffPolicy(0).
            JSONObject policyJson = new JSONObject();
            if (config.backoffPolicy != null) {

                int type = config.backoffPolicy.type;
                if (type != 0) {
                    switch (type) {
                        case 1:
                            policyJson.put(KEY_BACKOFF_MODE, type);
                            policyJson.put(KEY_BACKOFF_RETRIES, config.backoffPolicy.retries);
                            policyJson.put(KEY_BACKOFF_MIN, config.backoffPolicy.minDelay);
                            policyJson.put(KEY_BACKOFF_MAX, config.backoffPolicy.maxDelay);
                            policyJson.put(KEY_BACKOFF_STEP, config.backoffPolicy.stepDelay);
                            policyJson.put(KEY_BACKOFF_FACTOR, config.backoffPolicy.factor);
                            break;
                        default:
                            policyJson.put(KEY_BACKOFF_MODE, 0);
                            break;
                    }
                } else {
                    policyJson.put(KEY_BACKOFF_MODE, 0);
                }
            } else {
                policyJson.put(KEY_BACKOFF_MODE, 0);
            }
            json.put(KEY_BACKOFF, policyJson);

            return json;
        } catch (JSONException e) {
            throw new ConfigException(e);
        }
    }

    /**
     * Writes a condition's type and flag, plus the extra values that parseCondition reads for
     * flagged type 5 and type 6 conditions; unflagged conditions carry no values. The casts assume
     * that getType() returning 5 or 6 means the object is a Type5Condition or Type6Condition. It
     * throws JSONException directly, and toJson wraps it.
     */
    public final JSONObject conditionToJson(Condition condition) throws JSONException {
        JSONObject conditionJson = new JSONObject();
        conditionJson.put(KEY_CONDITION_TYPE, condition.getType());
        conditionJson.put(KEY_CONDITION_FLAG, condition.flag);

        if (condition.getType() == 5 && condition.flag) {
            conditionJson.put(KEY_CONDITION_VALUE, ((Type5Condition) condition).data.getValue());

        } else if (condition.getType() == 6 && condition.flag) {
            conditionJson.put(KEY_CONDITION_VALUE, ((Type6Condition) condition).data.getFirstValue());
            conditionJson.put(KEY_CONDITION_VALUE2, ((Type6Condition) condition).data.getSecondValue());
        }

        return conditionJson;
    }

    /**
     * Reads the type and three parameters, then picks the constructor by type and passes in the
     * shared context. The type, int and long parameters are required and throw when missing, while
     * the optional long defaults to 0. For example, type 6, type 7 or type 27 returns null.
     */
    public final Trigger parseTrigger(JSONObject json) throws JSONException {

        Trigger trigger = null;

        int type = json.getInt(KEY_TRIGGER_TYPE);
        int intParam = json.getInt(KEY_TRIGGER_INT);
        long longParam = json.getLong(KEY_TRIGGER_LONG);
        long optionalParam = json.optLong(KEY_TRIGGER_OPT_LONG, 0);

        // Unknown trigger types yield null
        switch (type) {
            case 1:
                trigger = new Type1Trigger(context, intParam, longParam, optionalParam);
                break;
            case 2:
                trigger = new Type2Trigger(context, intParam, longParam, optionalParam);
                break;
            case 3:
                trigger = new Type3Trigger(context, intParam, longParam, optionalParam);
                break;
            case 4:
                trigger = new Type4Trigger(context, intParam, longParam, optionalParam);
                break;
            case 5:
                trigger = new Type5Trigger(context, intParam, longParam, optionalParam);
                break;
            case 8:
                trigger = new Type8Trigger(context, intParam, longParam, optionalParam);
                break;
            case 9:
                trigger = new Type9Trigger(context, intParam, longParam, optionalParam);
                break;
            case 10:
                trigger = new Type10Trigger(context, intParam, longParam, optionalParam);
                break;
            case 11:
                trigger = new Type11Trigger(context, intParam, longParam, optionalParam);
                break;
            case 12:
                trigger = new Type12Trigger(context, intParam, longParam, optionalParam);
                break;
            case 13:
                trigger = new Type13Trigger(context, intParam, longParam, optionalParam);
                break;
            case 14:
                trigger = new Type14Trigger(context, intParam, longParam, optionalParam);
                break;
            case 15:
                trigger = new Type15Trigger(context, intParam, longParam, optionalParam);
                break;
            case 16:
                trigger = new Type16Trigger(context, intParam, longParam, optionalParam);
                break;
            case 17:
                trigger = new Type17Trigger(context, intParam, longParam, optionalParam);
                break;
            case 18:
                trigger = new Type18Trigger(context, intParam, longParam, optionalParam);
                break;
            case 19:
                trigger = new Type19Trigger(context, intParam, longParam, optionalParam);
                break;
            case 20:
                trigger = new Type20Trigger(context, intParam, longParam, optionalParam);
                break;
            case 21:
                trigger = new Type21Trigger(context, intParam, longParam, optionalParam);
                break;

            case 22:
                trigger = new Type22Trigger(context, intParam, longParam, optionalParam);
                break;

            case 23:
                trigger = new Type23Trigger(context, intParam, longParam, optionalParam);
                break;

            case 24:
                trigger = new Type24Trigger(context, intParam, longParam, optionalParam);
                break;

            case 25:
                trigger = new Type25Trigger(context, intParam, longParam, optionalParam);
                break;

            case 26:
                trigger = new Type26Trigger(context, intParam, longParam, optionalParam);
                break;
        }

        return trigger;
    }

    /**
     * Reads the type and flag, gathers extra parameters for some types, and builds the matching
     * condition with the shared context and those parameters as an Object array.
     */
    public final Condition parseCondition(JSONObject json) throws JSONException {

        Condition condition = null;

        int type = json.getInt(KEY_CONDITION_TYPE);
        boolean flag = json.getBoolean(KEY_CONDITION_FLAG);

        ArrayList<Object> params = new ArrayList<>();

        // A flagged type 5 gets one long. A flagged type 6 gets a long and an int, but only at
        // version 2 or above. Every other case passes an empty array; for example, at version 1 a
        // flagged type 6 is built with no parameters.
        if (type == 5 && flag) {
            params.add(json.getLong(KEY_CONDITION_VALUE));

        } else if (version >= 2 && type == 6 && flag) {
            params.add(json.getLong(KEY_CONDITION_VALUE));
            params.add(json.getInt(KEY_CONDITION_VALUE2));
        }

        // Unknown condition types yield null
        switch (type) {
            case 1:
                condition = new Type1Condition(context, flag, params.toArray());
                break;
            case 2:
                condition = new Type2Condition(context, flag, params.toArray());
                break;
            case 3:
                condition = new Type3Condition(context, flag, params.toArray());
                break;
            case 4:
                condition = new Type4Condition(context, flag, params.toArray());
                break;
            case 5:
                condition = new Type5Condition(context, flag, params.toArray());
                break;
            case 6:
                condition = new Type6Condition(context, flag, params.toArray());
                break;
            case 7:
                condition = new Type7Condition(context, flag, params.toArray());
                break;
            case 8:
                condition = new Type8Condition(context, flag, params.toArray());
                break;
            case 9:
                condition = new Type9Condition(context, flag, params.toArray());
                break;
            case 10:
                condition = new Type10Condition(context, flag, params.toArray());
                break;
        }

        return condition;
    }
}
