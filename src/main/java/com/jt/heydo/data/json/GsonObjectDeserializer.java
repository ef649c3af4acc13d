package com.jt.heydo.data.json;

import com.google.gson.Gson;

/**
 * Builds the Gson that Dao shares for every parse. Default settings: field names are the JSON
 * keys, and List values are built as ArrayList.
 */
public class GsonObjectDeserializer {

    public static Gson produceGson() {
        return new Gson();
    }
}
