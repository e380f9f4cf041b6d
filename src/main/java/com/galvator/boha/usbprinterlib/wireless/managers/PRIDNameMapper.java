/*
 * Keeps a persistent mapping from service names to small numeric printer ids, so a printer found
 * again gets the id it had before. Items live in allItems, keyed by id, and are stored in
 * SharedPreferences as a set of JSON strings under "items". loadItems reads them back, generateId
 * and updateId create or touch them, and save writes those used within the last 30 days. One
 * instance is shared through getInstance.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PRIDNameMapper {
    static final String PREFS = "NameMapper.Prefs";
    private static int debugLevel = 0;

    /**
     * The first id handed out; generateId scans upward from here.
     */
    private static final int idGenInitVal = 8;
    /**
     * Ids are multiples of 4, so the low two bits stay free; NetServiceManager masks them off with
     * PRN.MASK.
     */
    private static final int idGenStep = 4; // DON'T CHANGE!!

    private static PRIDNameMapper singleton;
    private static Object lock = new Object();

    private final SharedPreferences prefs;
    final HashMap<Integer, Item> allItems = new HashMap<>();
    final Context cx;


    private PRIDNameMapper(Context cx) {
        this.cx = cx;
        prefs = cx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The instance is created on the first call with that call's context; later calls return it
     * whatever context they pass. The lock ensures concurrent first calls build only one instance.
     */
    public static PRIDNameMapper getInstance(Context cx) {
        synchronized (lock) {
            if (singleton == null) {
                singleton = new PRIDNameMapper(cx);
            }
            return singleton;
        }
    }

    public void save() {
        Set<String> jsItems = new HashSet<>();

        long now = System.currentTimeMillis();
        // 30 days in milliseconds is 2,592,000,000, which is above the int maximum, so the long
        // literals keep the product from overflowing. Items not touched since then are left out of
        // the saved set but stay in memory.
        long topline = now - 30l*24l*60l*60l*1000l;

        for (Item item: allItems.values()) {
            if (topline < item.timestamp)
                jsItems.add(item.toJson());
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            log("error: cannot save items");
            return;
        }
        editor.putStringSet("items", jsItems);
        editor.apply();

        // apply writes asynchronously; reading back returns the in-memory value just put, and it
        // is used only for the log.
        jsItems = prefs.getStringSet("items", null);
        log("check: " + jsItems.size() + " items saved");
    }

    public void updateId(int id) {
        Item item = getItem(id);
        if (item == null) {
            log("updateId: error, item not found #" + id);
            return;
        }
        // A fresh timestamp keeps this item from being dropped by the 30-day cut in save.
        item.update();
        log("updId: #" + item.id + "> " + item.name);
    }

    public int generateId(String name) {
        // Locked so two callers cannot take the same free id. A known name returns its existing
        // id; otherwise the lowest unused id from 8 in steps of 4 is taken. E.g. with 8 and 12 in
        // use, a new name gets 16; with only 12 in use, it gets 8.
        synchronized (this) {
            Item item = getItem(name);
            if (item != null) {
                log("genId: #" + item.id + "> " + item.name);
                return item.id;
            }

            int id = idGenInitVal;
            Set<Integer> ids = allItems.keySet();
            while(ids.contains(id))
                id += idGenStep;

            item = new Item(id, name);
            allItems.put(id, item);
            log("genId: #" + item.id + "> " + item.name);
            return id;
        }
    }

    private Item getItem(int id) {
        return allItems.get(id);
    }

    private Item getItem(String name) {
        if (name == null)
            return null;

        for (Item item: allItems.values()) {
            // A linear search comparing characters; the first item with an equal name wins.
            if (name.contentEquals(item.name))
                return item;
        }
        return null;
    }

    public void loadItems() {
        Set<String> jsItems = prefs.getStringSet("items", null);
        // With no saved set, the current items are kept untouched.
        if (jsItems == null) {
            log("loadItems: no items loaded");
            return;
        }

        allItems.clear();

        for (String js : jsItems) {
            Item item = Item.fromJson(js);
            if (item == null) {
                log("error: cannot init Item from js: " + js);
                continue;
            }

            // If the same name was saved under two ids, the lower id wins; e.g. "A" stored as 16
            // and as 8 keeps 8, whatever order the set yields them in.
            Item dblItem = getItem(item.name);
            if (dblItem != null) {
                log("fix dbl item: " + dblItem.id + ":" + item.id + ": > " + item.name);
                if (dblItem.id <= item.id)
                    continue;
                allItems.remove(dblItem.id);
            }

            allItems.put(item.id, item);
        }
        log("loadItems: " + allItems.size());
    }

    private static class Item {
        final int id;
        final String name;
        long timestamp;

        void update() {
            timestamp = System.currentTimeMillis();
        }

        Item(int id, String name) {
            this.id = id;
            this.name = name;
            this.timestamp = System.currentTimeMillis();
        }

        Item(int id, String name, long timestamp) {
            this.id = id;
            this.name = name;
            this.timestamp = timestamp;
        }

        /**
         * Any missing key or malformed text gives null, and loadItems skips that entry.
         */
        public static Item fromJson(String js) {
            if (js == null) {
                log("cannot init Item from null json");
                return null;
            }

            try {
                JSONObject json = new JSONObject(js);
                int id = json.getInt("id");
                String name = json.getString("name");
                long timestamp = json.getLong("timestamp");
                return new Item(id, name, timestamp);
            } catch (Exception e) {
                log("cannot init Item from json: '" + js + "'");
                e.printStackTrace();
            }

            return null;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("name", name);
                json.put("timestamp", timestamp);
                return json.toString();
            }
            catch (Exception e) {
                // will never be
            }
            return null;
        }
    }

    private static void log(final String s) {
        if (debugLevel > 0)
            Log.d("PRIDNameMapper", s);
    }
}
