/*
 * Converts an Android SparseArray to and from JSON shaped as an array of one-member objects, where
 * each member name is the decimal key. read walks that array and fills a new SparseArray, and
 * write emits the same shape in ascending key order, so written output reads back to the same
 * entries. Each value is converted through a Gson instance of its own, bound to valueClass.
 */
package com.zenbefen.android.json;

import android.util.SparseArray;

import com.zenbefen.android.util.NumberParser;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    /**
     * A default Gson with no custom adapters, so each value is converted by Gson's built-in rules
     * for valueClass.
     */
    private final Gson gson = new Gson();
    private final Class<T> valueClass;

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        if (token == JsonToken.BEGIN_ARRAY) {
            SparseArray<T> array = new SparseArray<T>();
            in.beginArray();
            token = in.peek();
            // The loop ends at the first token that is not an object, normally END_ARRAY; if any
            // other token is there, endArray throws.
            while (token == JsonToken.BEGIN_OBJECT) {
                in.beginObject();
                // Only the first member of each object is read, so an object with a second member
                // makes endObject throw.
                String name = in.nextName();
                T value = gson.fromJson(in, valueClass);
                // Keys that come back as -1 are skipped, but their value has already been
                // consumed, so the reader stays in step.
                int id = NumberParser.parseIntOrDefault(name, -1);
                if (id != -1) {
                    // A repeated key replaces the earlier value, so the last one wins.
                    array.put(id, value);
                }
                in.endObject();
                token = in.peek();
            }
            in.endArray();
            return array;
        }
        // Any other top-level token yields null and is left unread.
        return null;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (int i = 0, size = value.size(); i < size; i++) {
            // Each value is serialized to a JSON string and spliced in raw, e.g. key 7 is written
            // as {"7": <value JSON>}.
            out.beginObject().name(String.valueOf(value.keyAt(i))).jsonValue(gson.toJson(value.valueAt(i))).endObject();
        }
        out.endArray();
    }

}
