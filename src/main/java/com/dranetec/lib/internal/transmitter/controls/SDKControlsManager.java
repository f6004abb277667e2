/*
 * Chooses the collection, transmission and tracking controls for the SDK by matching server-sent
 * rule sets against "facts" about device state, such as network status, battery, activity type and
 * server state. parseSDKControlData stores the rules and rebuilds the in-memory Rules, and then
 * evaluates tracking, transmission and collection in that order. Event callbacks update the static
 * fact maps and rerun the matching evaluation. Each evaluation compares its result with the
 * control last stored in SharedPreferences and notifies the listener only on a change. A
 * transmission evaluation always ends with a collection evaluation, because the collection
 * location frequency is capped by the transmission batch duration.
 */
package com.dranetec.lib.internal.transmitter.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionActionDispatcher;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlResult;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlRules;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.ExpressionParser;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Rule;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Rules;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operations;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.And;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.Equals;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.GTE;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.LTE;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControl;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControlRules;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionActionDispatcher;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlResult;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlRules;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds rules per control kind in memory and persists both the raw rules and the chosen controls,
 * so an empty in-memory rule set can be rebuilt from preferences after a restart.
 */
public class SDKControlsManager {

    private static final String TAG = SDKControlsManager.class.getSimpleName();

    /**
     * Every key below lives in this one preferences file, read and written through getEditor and
     * the getters.
     */
    private static final String SHARED_PREF_FILE = "com.dranetec:SharedPreference";

    private Context mContext;
    /**
     * Each control kind uses up to three keys: the control last chosen by evaluation, the raw
     * rules JSON, and the default used when no rule matches.
     */
    private static final String COLLECTION_CONTROL_KEY = "com.dranetec:CollectionControl";
    private static final String TRANSMISSION_CONTROL_KEY = "com.dranetec:TransmissionControl";
    private static final String COLLECTION_CONTROL_RULES_KEY = "com.dranetec:CollectionControlRules";
    private static final String TRANSMISSION_CONTROL_RULES_KEY = "com.dranetec:TransmissionControlRules";
    private static final String COLLECTION_DEFAULT_CONTROL_KEY = "com.dranetec:CollectionDefaultControl";
    private static final String TRANSMISSION_DEFAULT_CONTROL_KEY = "com.dranetec:TransmissionDefaultControl";

    /****
     * Tracking rules
     */
    private static final String TRACKING_DEFAULT_CONTROL_KEY = "com.dranetec:TrackingDefaultControl";
    private static final String TRACKING_CONTROL_KEY = "com.dranetec:TrackingControl";
    private static final String TRACKING_CONTROL_RULES_KEY = "com.dranetec:TrackingControlRules";

    /**
     * Both fact maps are static, so all instances share them, and clearControls on any instance
     * empties them for all.
     */
    private static LinkedHashMap<String, Object> collectionFact = new LinkedHashMap<>();
    private static LinkedHashMap<String, Object> transmissionFact = new LinkedHashMap<>();

    /*****
     * Collection Rules
     */
    private Rules collectionRules = new Rules();

    /****
     * Transmission Rules
     */
    private Rules transmissionRules = new Rules();

    /*****
     * Tracking Rules
     */
    private Rules trackingRules = new Rules();
    /**
     * Supplies the health, activity segment and config id used to seed facts, and receives the
     * config id from parseSDKControlData.
     */
    private UserPreferences userPreferences;
    /**
     * May be null; every callback site checks before calling.
     */
    private SDKControlsUpdateListener listener;

    /**
     * Operators are registered here so they are in place before any rule string is parsed by this
     * instance.
     */
    public SDKControlsManager(Context context, UserPreferences preferences) {
        mContext = context;
        this.userPreferences = preferences;
        registerDefaultOperators();
    }

    /**
     * Adds And, Equals, GTE and LTE to the shared Operations instance; this runs on every
     * construction, not once per process.
     */
    private void registerDefaultOperators() {
        //Required Operators
        Operations operations = Operations.INSTANCE;
        operations.registerOperation(new And());
        operations.registerOperation(new Equals());
        operations.registerOperation(new GTE());
        operations.registerOperation(new LTE());
    }

    /**
     * Only the default tracking control is persisted here, and no entries are added to
     * trackingRules.
     */
    private void generateTrackingRules(TrackingControlRules controlRules) {
        if (controlRules == null)
            return;

        TrackingControl defaultControl = controlRules.getDefaultControl();
        updateTrackingDefaultControl(defaultControl);

        LinkedHashMap<String, TrackingControl> rules =
                getTrackingRulesFromJsonArray(controlRules.getPredicates());
        if (rules != null && rules.isEmpty())
            return;
    }

    /**
     * Persists the default control first, even if the predicates later turn out to be missing or
     * empty.
     */
    private void generateTransmissionRules(TransmissionControlRules controlRules) {
        if (controlRules == null)
            return;

        TransmissionControl defaultControl = controlRules.getDefaultControl();
        updateTransmissionDefaultControl(defaultControl);

        // A null predicate array gives null and an empty one gives an empty map; in both cases the
        // current transmissionRules are kept rather than cleared.
        LinkedHashMap<String, TransmissionControl> rules =
                getTransmissionRulesFromJsonArray(controlRules.getPredicates());
        if (rules != null) {
            if (rules.isEmpty())
                return;

            // Reset the rules for new incoming rules
            transmissionRules.clear();
            Rule rule;
            // Rules are added in predicate order, because the LinkedHashMap keeps the order in
            // which expressions first appeared.
            for (Map.Entry<String, TransmissionControl> entry : rules.entrySet()) {
                String key = entry.getKey();
                Expression expression = ExpressionParser.fromString(key);
                TransmissionActionDispatcher dispatcher =
                        new TransmissionActionDispatcher(entry.getValue());
                rule = new Rule.Builder().withExpression(expression).withDispatcher(dispatcher).build();
                transmissionRules.addRule(rule);
            }
        }
    }

    /**
     * Mirrors generateTransmissionRules: it stores the default, keeps the old rules on null or
     * empty predicates, and otherwise replaces collectionRules in predicate order.
     */
    private void generateCollectionRules(CollectionControlRules controlRules) {
        if (controlRules == null)
            return;

        CollectionControl defaultControl = controlRules.getDefaultControl();
        updateCollectionDefaultControl(defaultControl);

        // Each key is an expression string parsed by ExpressionParser, and its value becomes the
        // control dispatched when that expression matches.
        LinkedHashMap<String, CollectionControl> rules =
                getCollectionRulesFromJsonArray(controlRules.getPredicates());
        if (rules != null) {
            if (rules.isEmpty())
                return;

            // Reset the rules for new incoming rules
            collectionRules.clear();
            Rule rule;
            for (Map.Entry<String, CollectionControl> entry : rules.entrySet()) {
                String key = entry.getKey();
                Expression expression = ExpressionParser.fromString(key);
                CollectionActionDispatcher dispatcher =
                        new CollectionActionDispatcher(entry.getValue());
                rule = new Rule.Builder().withExpression(expression).withDispatcher(dispatcher).build();
                collectionRules.addRule(rule);
            }
        }
    }

    /**
     * Returns null when no rules were ever stored, which makes the generate step return without
     * changes.
     */
    private TrackingControlRules getTrackingControlRules() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRACKING_CONTROL_RULES_KEY, null);
        if (json == null)
            return null;
        TrackingControlRules rules = new Gson().fromJson(json, TrackingControlRules.class);
        return rules;
    }


    // Tracking predicates are not parsed; no tracking rules are produced
    private LinkedHashMap<String, TrackingControl> getTrackingRulesFromJsonArray(JsonArray array) {
        if (array != null && array.isJsonNull())
            return null;
        return null;
    }

    /**
     * Falls back to TrackingControl.getDefault() when no default was stored by a rules update.
     */
    private TrackingControl getTrackingDefaultControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRACKING_DEFAULT_CONTROL_KEY, null);
        if (json == null) {
            return TrackingControl.getDefault();
        }
        TrackingControl control = new Gson().fromJson(json, TrackingControl.class);
        return control;
    }

    /**
     * Reads back the JSON written by updateTransmissionControlRules, so rules can be rebuilt when
     * transmissionRules is empty.
     */
    private TransmissionControlRules getTransmissionControlRules() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRANSMISSION_CONTROL_RULES_KEY, null);
        if (json == null)
            return null;
        TransmissionControlRules rules = new Gson().fromJson(json, TransmissionControlRules.class);
        return rules;
    }

    /**
     * Each array element must be a JSON object whose first entry maps an expression string to a
     * wrapped control, for example [{"<expr>": {...}}].
     */
    private LinkedHashMap<String, TransmissionControl> getTransmissionRulesFromJsonArray(JsonArray array) {
        if (array == null || array.isJsonNull())
            return null;
        LinkedHashMap<String, TransmissionControl> rules = new LinkedHashMap<>();
        for (int i = 0; i < array.size(); i++) {
            // A non-object element throws ClassCastException here.
            JsonObject obj = (JsonObject) array.get(i);
            Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
            // Only the first entry of each object is read, and an empty object throws
            // NoSuchElementException.
            Map.Entry<String, JsonElement> entry = entrySet.iterator().next();
            TransmissionControlResult transmissionControl = new GsonBuilder().create().fromJson(entry.getValue(), TransmissionControlResult.class);
            // The control is unwrapped from its result wrapper; a repeated expression key
            // overwrites the earlier control but keeps the first position.
            rules.put(entry.getKey(), transmissionControl.getTransmissionControl());
        }
        return rules;
    }

    /**
     * Falls back to TransmissionControl.getDefault() when no default was stored by a rules update.
     */
    private TransmissionControl getTransmissionDefaultControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRANSMISSION_DEFAULT_CONTROL_KEY, null);
        if (json == null) {
            return TransmissionControl.getDefault();
        }
        TransmissionControl control = new Gson().fromJson(json, TransmissionControl.class);
        return control;
    }

    /**
     * Same parsing contract as the transmission version: one object per element, first entry only,
     * expression string to wrapped CollectionControl.
     */
    private LinkedHashMap<String, CollectionControl> getCollectionRulesFromJsonArray(JsonArray array) {
        if (array == null || array.isJsonNull()) return null;
        LinkedHashMap<String, CollectionControl> rules = new LinkedHashMap<>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = (JsonObject) array.get(i);
            Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
            Map.Entry<String, JsonElement> entry = entrySet.iterator().next();
            CollectionControlResult collectionControl = new GsonBuilder().create().fromJson(entry.getValue(), CollectionControlResult.class);
            rules.put(entry.getKey(), collectionControl.getCollectionControl());
        }
        return rules;
    }

    /**
     * Each call returns a fresh editor; the update methods each call apply() on their own, so each
     * write is a separate asynchronous commit.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * Returns null when no collection rules were stored, so a lazy rebuild then does nothing.
     */
    private CollectionControlRules getCollectionControlRules() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(COLLECTION_CONTROL_RULES_KEY, null);
        if (json == null)
            return null;
        CollectionControlRules rules = new Gson().fromJson(json, CollectionControlRules.class);
        return rules;
    }

    /**
     * Falls back to CollectionControl.getDefault() when no default was stored by a rules update.
     */
    private CollectionControl getCollectionDefaultControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(COLLECTION_DEFAULT_CONTROL_KEY, null);
        if (json == null) {
            Log.d(TAG, "getCollectionDefaultControl:");
            return CollectionControl.getDefault();
        }
        CollectionControl collectionControl = new Gson().fromJson(json, CollectionControl.class);
        return collectionControl;
    }

    /***********************************
     * Control update methods          *
     ************************************/

    private void updateCollectionControl(CollectionControl collectionControl) {
        // Stores the control chosen by evaluation; apply() updates the in-memory preferences at
        // once, so the next getCollectionControl sees it.
        SharedPreferences.Editor editor = getEditor();
        String collectionControlJson = new GsonBuilder().create().toJson(collectionControl);
        editor.putString(COLLECTION_CONTROL_KEY, collectionControlJson);
        editor.apply();
    }

    private void updateTransmissionControl(TransmissionControl transmissionControl) {
        SharedPreferences.Editor editor = getEditor();
        String collectionControlJson = new GsonBuilder().create().toJson(transmissionControl);
        editor.putString(TRANSMISSION_CONTROL_KEY, collectionControlJson);
        editor.apply();
    }

    private void updateTrackingControl(TrackingControl trackingControl) {
        SharedPreferences.Editor editor = getEditor();
        String collectionControlJson = new GsonBuilder().create().toJson(trackingControl);
        editor.putString(TRACKING_CONTROL_KEY, collectionControlJson);
        editor.apply();
    }

    /**
     * Rules are rebuilt before the raw JSON is saved, so the stored default control is written
     * before the rules JSON.
     */
    private void updateCollectionControlRules(CollectionControlRules collectionControlRules) {
        generateCollectionRules(collectionControlRules);
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(collectionControlRules);
        editor.putString(COLLECTION_CONTROL_RULES_KEY, controlJson);
        editor.apply();
    }

    /**
     * The raw tracking rules are saved even though generateTrackingRules only keeps their default
     * control.
     */
    private void updateTrackingControlRules(TrackingControlRules trackingControlRules) {
        generateTrackingRules(trackingControlRules);
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(trackingControlRules);
        editor.putString(TRACKING_CONTROL_RULES_KEY, controlJson);
        editor.apply();
    }

    /**
     * The saved JSON lets evaluateTransmissionRules rebuild rules later through
     * getTransmissionControlRules.
     */
    private void updateTransmissionControlRules(TransmissionControlRules transmissionControlRules) {
        generateTransmissionRules(transmissionControlRules);
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(transmissionControlRules);
        editor.putString(TRANSMISSION_CONTROL_RULES_KEY, controlJson);
        editor.apply();
    }

    /**
     * This default is what evaluateCollectionRules uses when no rule expression matches the facts.
     */
    private void updateCollectionDefaultControl(CollectionControl collectionControl) {
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(collectionControl);
        editor.putString(COLLECTION_DEFAULT_CONTROL_KEY, controlJson);
        editor.apply();
    }

    private void updateTrackingDefaultControl(TrackingControl trackingControl) {
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(trackingControl);
        editor.putString(TRACKING_DEFAULT_CONTROL_KEY, controlJson);
        editor.apply();
    }

    private void updateTransmissionDefaultControl(TransmissionControl transmissionControl) {
        SharedPreferences.Editor editor = getEditor();
        String controlJson = new GsonBuilder().create().toJson(transmissionControl);
        editor.putString(TRANSMISSION_DEFAULT_CONTROL_KEY, controlJson);
        editor.apply();
    }

    /**
     * Values are lowercased so that rule comparisons do not depend on case; a missing health
     * object leaves its earlier fact values unchanged.
     */
    private void updateTransmissionFact() {
        DeviceHealth.PowerHealth power = userPreferences.getPowerHealth();
        DeviceHealth.RadioHealth radio = userPreferences.getRadioHealth();
        if (radio != null)
            transmissionFact.put("health.network.status", radio.networkState.toLowerCase());
        if (power != null) {
            transmissionFact.put("health.power.charging_status", power.chargingStatus.toLowerCase());
            transmissionFact.put("health.power.battery", power.batteryPercentage);
        }
    }

    /**
     * Seeds activity.type from the stored activity segment, and adds nothing when no segment is
     * stored.
     */
    private void updateCollectionFact() {
        UserActivity userActivity = userPreferences.getCurrentActivitySegment();
        if (userActivity != null) {
            collectionFact.put("activity.type", userActivity.getType().toString().toLowerCase());
        }
    }

    public void setSDKControlsUpdateListener(SDKControlsUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Removes only the chosen controls and the facts; rules and defaults stay stored, so the
     * getters then fall back to the stored defaults.
     */
    public void clearControls() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(COLLECTION_CONTROL_KEY);
        editor.remove(TRANSMISSION_CONTROL_KEY);
        editor.remove(TRACKING_CONTROL_KEY);
        editor.apply();

        collectionFact.clear();
        transmissionFact.clear();

    }

    /**
     * The data must be non-null. Tracking and transmission evaluations each run a collection
     * evaluation, so collection rules run three times in one call.
     */
    public void parseSDKControlData(SDKControlData data) {
        SDKControlRules rules = data.getSdkControlRules();
        String id = data.getSdkControlConfigId();
        // SetSDKControls Id
        userPreferences.setSDKControlsConfigId(id);

        // Rules must be stored before evaluation, so that the evaluate methods use the new
        // in-memory rules instead of reloading older ones.
        updateControlRules(rules);

        /*****Evaluate the rules to see which controls get selected*****/
        evaluateTrackingRules();
        evaluateTransmissionRules();

        //Separate call to collection rules
        evaluateCollectionRules();
    }

    /**
     * Rules must be non-null; a null sub-rule set is skipped by its generate step but still
     * written to preferences.
     */
    public void updateControlRules(SDKControlRules rules) {
        this.updateCollectionControlRules(rules.getCollectionRules());
        this.updateTransmissionControlRules(rules.getTransmissionRules());
        this.updateTrackingControlRules(rules.getTrackingRules());
    }

    /**
     * The action.state fact lasts for one evaluation only; while it is present the map is not
     * empty, so health facts are not seeded during that run if none were loaded before.
     */
    public void onActionStateChange(String actionState) {

        /************* Add actionState fact **********/
        transmissionFact.put("action.state", actionState);

        /***** Evaluate transmission rules on action state change ******/
        evaluateTransmissionRules();

        /******* Delete stale/temporary action state fact ********/
        transmissionFact.remove("action.state");
    }

    /**
     * Rebuilds rules from preferences and seeds facts only when each is empty, then falls back to
     * the stored default when evaluation yields null.
     */
    public void evaluateCollectionRules() {
        if (collectionRules == null || collectionRules.isEmpty())
            generateCollectionRules(getCollectionControlRules());
        if (collectionFact.isEmpty())
            updateCollectionFact();

        // eval returns the object produced by the matching rule's dispatcher, cast here to the
        // collection control type.
        CollectionControl collectionControl = (CollectionControl) collectionRules.eval(collectionFact);
        if (collectionControl == null)
            collectionControl = getCollectionDefaultControl();

        // Location frequency never exceeds the transmission batch duration
        int locFreq = Math.min(getTransmissionControl().getBatchDuration(), collectionControl.getLocationFrequency());
        // With a batch duration of 60 and a rule frequency of 120 the stored frequency becomes 60,
        // while a rule frequency of 30 stays 30.
        collectionControl.setLocationFrequency(locFreq);
        // The comparison is made after the cap, so a cap change alone can trigger an update and a
        // listener call.
        if (!getCollectionControl().equals(collectionControl)) {
            updateCollectionControl(collectionControl);
            if (listener != null)
                listener.onCollectionControlUpdate(collectionControl);
        }
    }

    /**
     * Reports the stored tracking default to the listener on every call, whether or not it
     * changed, and then reruns collection evaluation.
     */
    public void evaluateTrackingRules() {
        if (trackingRules == null || trackingRules.isEmpty())
            generateTrackingRules(getTrackingControlRules());

        TrackingControl trackingControl = getTrackingDefaultControl();
        if (listener != null)
            listener.onTrackingControlUpdates(trackingControl);
        evaluateCollectionRules();
    }

    /**
     * Like the collection path, this rebuilds rules and seeds facts lazily, then evaluates with a
     * fallback to the stored transmission default.
     */
    public void evaluateTransmissionRules() {

        if (transmissionRules == null || transmissionRules.isEmpty())
        /****Generate transmission Rules too*****/
            generateTransmissionRules(getTransmissionControlRules());
        if (transmissionFact.isEmpty())
            updateTransmissionFact();
        TransmissionControl transmissionControl = (TransmissionControl) transmissionRules.eval(transmissionFact);
        if (transmissionControl == null)
            transmissionControl = getTransmissionDefaultControl();
        // A changed control is persisted and reported in full, and otherwise only a positive TTL
        // is passed on.
        if (!transmissionControl.equals(getTransmissionControl())) {
            updateTransmissionControl(transmissionControl);
            if (listener != null)
                listener.onTransmissionControlUpdate(transmissionControl);
        } else {
            // A TTL of zero or less on an unchanged control produces no callback.
            if (transmissionControl.getTtl() > 0) {
                if (listener != null)
                    listener.onTransmissionControlTTLUpdate(transmissionControl.getTtl());
            }
        }
        // Collection runs last, so its location frequency cap uses the transmission control just
        // stored.
        evaluateCollectionRules();
    }

    /**
     * The server.state fact stays in place across later evaluations until
     * onBatchDurationTTLExpired removes it.
     */
    public void onServerStateChanged(String serverState) {

        // An empty or null state is treated as "consumption", so rules keyed on that value still
        // match.
        if (HTTextUtils.isEmpty(serverState))
            serverState = "consumption";
        transmissionFact.put("server.state", serverState.toLowerCase());

        evaluateTransmissionRules();
    }

    public void onLocationChanged(DraneTecLocation location) {
    }

    /**
     * The argument is not read; facts are refreshed from the health values held in user
     * preferences, then transmission rules rerun.
     */
    public void onHealthChanged(DeviceHealth deviceHealth) {
        updateTransmissionFact();
        evaluateTransmissionRules();
    }

    /**
     * The activity must be non-null, since its type is read directly and overwrites any earlier
     * activity.type fact.
     */
    public void onActivityChanged(UserActivity userActivity) {
        collectionFact.put("activity.type", userActivity.getType().toString().toLowerCase());
        evaluateCollectionRules();
    }

    /**
     * server.state is removed before this evaluation, so the control chosen for it can revert
     * right away.
     */
    public void onBatchDurationTTLExpired() {
        // If this was the only fact left, the map becomes empty and the next evaluation seeds
        // health facts from preferences.
        transmissionFact.remove("server.state");
        evaluateTransmissionRules();
    }

    /**
     * Returns the stored tracking control, or the stored default if none is stored.
     */
    public TrackingControl getTrackingControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRACKING_CONTROL_KEY, null);
        if (json == null) {
            return getTrackingDefaultControl();
        }
        TrackingControl control = new Gson().fromJson(json, TrackingControl.class);
        return control;
    }

    /**
     * Returns the transmission control last chosen by evaluation, or the stored default if none is
     * stored; evaluateCollectionRules reads its batch duration.
     */
    public TransmissionControl getTransmissionControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(TRANSMISSION_CONTROL_KEY, null);
        if (json == null) {
            return getTransmissionDefaultControl();
        }
        TransmissionControl control = new Gson().fromJson(json, TransmissionControl.class);
        return control;
    }

    /**
     * Returns the collection control last chosen, or the default; evaluateCollectionRules compares
     * its result against this value.
     */
    public CollectionControl getCollectionControl() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(COLLECTION_CONTROL_KEY, null);
        if (json == null) {
            return getCollectionDefaultControl();
        }
        CollectionControl control = new Gson().fromJson(json, CollectionControl.class);
        return control;
    }

    /**
     * Callbacks run on the caller's thread, synchronously, from inside the evaluate methods.
     */
    public interface SDKControlsUpdateListener {
        void onCollectionControlUpdate(CollectionControl control);

        void onTransmissionControlUpdate(TransmissionControl control);

        /**
         * Receives the TTL of an unchanged transmission control, and is called only when that TTL
         * is above zero.
         */
        void onTransmissionControlTTLUpdate(int seconds);

        void onTrackingControlUpdates(TrackingControl control);
    }
}
