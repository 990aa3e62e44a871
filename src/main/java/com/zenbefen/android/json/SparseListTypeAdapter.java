/*
 * Maps a JSON object of arrays to a SparseArray of LinkedLists. Each member name is an int key,
 * and its array holds objects of valueClass. Unlike the other sparse adapters, the top level is an
 * object rather than an array. write produces the same shape, turning each list into an array
 * through the default Gson.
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
import java.util.LinkedList;

public class SparseListTypeAdapter<T> extends TypeAdapter<SparseArray<LinkedList<T>>> {

    private final Gson gson = new Gson();
    private final Class<T> valueClass;

    public SparseListTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public SparseArray<LinkedList<T>> read(JsonReader in) throws IOException {
        // Only null is handled here; any other non-object token makes beginObject throw.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        SparseArray<LinkedList<T>> listArray = new SparseArray<LinkedList<T>>();

        in.beginObject();
        JsonToken token = in.peek();
        while (token == JsonToken.NAME) {
            String name = in.nextName();
            int id = NumberParser.parseIntOrDefault(name, -1);

            // For a name that yields -1, skipValue consumes its whole array, so the next token is
            // the following name.
            if (id != -1) {
                LinkedList<T> data = new LinkedList<T>();
                // The empty list goes into the map first and is filled in place; a repeated name
                // replaces the earlier list.
                listArray.put(id, data);
                in.beginArray();
                token = in.peek();
                // Only object elements are read, so a number or string inside the array ends the
                // loop and endArray then throws.
                while (token == JsonToken.BEGIN_OBJECT) {
                    data.add(gson.fromJson(in, valueClass));
                    token = in.peek();
                }
                in.endArray();
            } else {
                in.skipValue();
            }

            token = in.peek();
        }
        in.endObject();

        return listArray;
    }

    @Override
    public void write(JsonWriter out, SparseArray<LinkedList<T>> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        for (int i = 0, size = value.size(); i < size; i++) {
            // Each list becomes a JSON array string that is spliced in raw under its decimal key.
            out.name(String.valueOf(value.keyAt(i))).jsonValue(gson.toJson(value.valueAt(i)));
        }
        out.endObject();
    }

}
