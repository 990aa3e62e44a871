/*
 * Reads and writes a WidgetList as a plain JSON array of widgets. Each element is handed to the
 * shared Gson from GsonFactory, so widget conversion uses whatever adapters that instance has
 * registered.
 */
package com.zenbefen.android.json;

import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class WidgetListTypeAdapter extends TypeAdapter<WidgetList> {

    @Override
    public WidgetList read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        WidgetList list = new WidgetList();

        in.beginArray();
        JsonToken token = in.peek();
        Gson gson = GsonFactory.getGson();
        // Unlike the sparse adapters, any element kind is passed to Gson, and the loop runs until
        // END_ARRAY.
        while (token != JsonToken.END_ARRAY) {
            list.add(gson.fromJson(in, Widget.class));
            token = in.peek();
        }
        in.endArray();

        return list;
    }

    @Override
    public void write(JsonWriter out, WidgetList value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        int size = value.size();
        Gson gson = GsonFactory.getGson();
        // Elements are read by index from 0 to size.
        for (int i = 0; i < size; i++) {
            // Each widget is turned into a tree first, then written by GsonFactory into the array
            // opened above.
            GsonFactory.writeJsonElement(out, gson.toJsonTree(value.valueAt(i)));
        }
        out.endArray();
    }

}
