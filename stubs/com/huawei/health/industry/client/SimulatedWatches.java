// Stand-in for the HW wear SDK client (not served): control surface for what the person and the watch do (example host and tests only).
package com.huawei.health.industry.client;

import java.util.List;

public final class SimulatedWatches {

    private SimulatedWatches() {
    }

    /** Puts a watch within reach (or updates the one with that mac); scans see it from now on. */
    public static void placeNearby(String name, String mac, String sn, String softwareVersion) {
        WatchWorld.place(name, mac, sn, softwareVersion);
    }

    /** The person answers the newest unanswered message on a connected watch: code 24 {"messageId","feedback"}. */
    public static boolean answerMessage(String mac, int feedback) {
        return WatchWorld.answerMessage(mac, feedback);
    }

    /**
     * The watch raises an item's event to its subscribers (code 10 for items named *Event, else 8);
     * returns how many subscribers it reached.
     */
    public static int raiseEvent(String mac, String item, String fieldsJson) {
        return WatchWorld.raiseEvent(mac, item, fieldsJson);
    }

    /** The watch app sends a P2P message: code -1 {"type","from","data"} to subscribers of realtimeWorkoutData. */
    public static int sendP2P(String mac, int type, String from, String data) {
        return WatchWorld.sendP2P(mac, type, from, data);
    }

    /** Stores records (a JSON object or array of objects) of one data type on the watch; returns how many it holds. */
    public static int giveRecords(String mac, String dataType, String recordsJson) {
        return WatchWorld.giveRecords(mac, dataType, recordsJson);
    }

    /** The messages the watch received through send, oldest first. */
    public static List<String> messages(String mac) {
        return WatchWorld.messages(mac);
    }

    /** Forgets every watch, listener and the log switch. */
    public static void reset() {
        WatchWorld.reset();
    }
}
