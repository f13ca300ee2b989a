/*
 * Converts the extension config between an ExtInfo map from id to Extension and a JSON object
 * whose keys are those ids and whose values each hold one fileName string. Ids and file names pass
 * through extInfoToJson and back through parseExtInfo unchanged, so a config saved as this text
 * reads back the same.
 */
package com.igexin.push.core.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the extension config into JSON and back: {"id": {"fileName": "..."}, ...}.
 */
public class ExtConfigHandler {
    private static ExtConfigHandler instance;

    /** The extension config: extensions by id. */
    public static class ExtInfo {
        /**
         * The map is returned by getExtensions itself, not a copy, so changes a caller makes
         * through it change this ExtInfo.
         */
        private final Map<String, Extension> extensions = new HashMap<String, Extension>();

        public Map<String, Extension> getExtensions() {
            return extensions;
        }
    }

    public static class Extension {
        private final String fileName;

        Extension(String fileName) {
            this.fileName = fileName;
        }

        /** The extension's file, under CoreState.extDir. */
        public String getFileName() {
            return fileName;
        }
    }

    public static synchronized ExtConfigHandler getInstance() {
        if (instance == null) {
            instance = new ExtConfigHandler();
        }
        return instance;
    }

    public ExtInfo parseExtInfo(JSONObject json) throws JSONException {
        ExtInfo info = new ExtInfo();
        Iterator<String> ids = json.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            // Each id must map to an object with a fileName string. Otherwise getJSONObject or
            // getString throws JSONException and no ExtInfo is returned.
            info.extensions.put(id, new Extension(json.getJSONObject(id).getString("fileName")));
        }
        return info;
    }

    public String extInfoToJson(ExtInfo info) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Extension> entry : info.extensions.entrySet()) {
                // Only the file name is written under each id. The map's iteration order sets the
                // key order, which parseExtInfo does not depend on.
                json.put(entry.getKey(), new JSONObject().put("fileName", entry.getValue().fileName));
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers don't have to declare
            // it.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
