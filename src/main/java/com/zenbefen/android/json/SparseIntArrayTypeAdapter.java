/*
 * Uses the same array-of-one-member-objects format as the SparseArray adapter, but with int values
 * read and written directly as JSON numbers: [{"3":10},{"8":2}] maps key 3 to 10 and key 8 to 2. A
 * null or non-array token returns null. Write walks the entries by index in ascending key order.
 */
package com.zenbefen.android.json;

import android.util.SparseIntArray;

import com.zenbefen.android.util.NumberParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SparseIntArrayTypeAdapter extends TypeAdapter<SparseIntArray> {

    public SparseIntArrayTypeAdapter() {
    }

    @Override
    public SparseIntArray read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        if (token == JsonToken.BEGIN_ARRAY) {
            SparseIntArray array = new SparseIntArray();
            in.beginArray();
            token = in.peek();
            while (token == JsonToken.BEGIN_OBJECT) {
                in.beginObject();
                String name = in.nextName();
                // nextInt fails on a value that is not an int, such as 1.5. It runs before the key
                // check, so a skipped entry's value is still consumed.
                int value = in.nextInt();
                // A key that comes back as -1 drops the entry, and a repeated key keeps its last
                // value.
                int id = NumberParser.parseIntOrDefault(name, -1);
                if (id != -1) {
                    array.put(id, value);
                }
                in.endObject();
                token = in.peek();
            }
            in.endArray();
            return array;
        }

        return null;
    }

    @Override
    public void write(JsonWriter out, SparseIntArray value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (int i = 0, size = value.size(); i < size; i++) {
            out.beginObject().name(String.valueOf(value.keyAt(i))).value(value.valueAt(i)).endObject();
        }
        out.endArray();
    }

}
