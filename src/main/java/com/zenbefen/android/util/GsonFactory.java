/*
 * Builds the Gson instances used to read and write the app's JSON model by combining polymorphic
 * resolvers, per-type adapters and field policies. createTypeFactoryBuilder registers resolvers
 * that pick a concrete subclass from a discriminator field: "type" in most cases, "mode" for tile
 * templates. The widget factories add a hook that runs after each Widget is read and before it is
 * written. registerAdapters then adds custom adapters for dates, colors, graph periods, pin
 * storage and widget lists. getGson caches one widget-configured instance, and writeJsonElement
 * streams a JsonElement tree to a JsonWriter.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.json.WidgetListTypeAdapter;
import com.zenbefen.android.model.PinStorage;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileMode;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import json.runtime.RuntimeTypeAdapterBuilder;
import json.runtime.SerializationHook;
import json.runtime.TypeResolver;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class GsonFactory {

    /**
     * Filled by getGson on its first call and reused after that; the create methods never read or
     * set it and return a new instance on every call.
     */
    private static Gson gson;

    /**
     * Adds the custom type adapters to a builder that the factory builder has already produced, so
     * the resolvers and these adapters end up in the same Gson. Returns the same builder it was
     * given.
     */
    private static GsonBuilder registerAdapters(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(GraphPeriod.class, new GraphPeriodAdapter());

        //model classes
        gsonBuilder.registerTypeAdapter(Color.class, new ColorAdapter());
        gsonBuilder.registerTypeAdapter(PinStorage.class, new PinStorageAdapter());

        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter());

        gsonBuilder.registerTypeAdapter(WidgetList.class, new WidgetListTypeAdapter());

        // IDENTITY keeps Java field names unchanged as JSON keys, so renaming a model field
        // changes the JSON keys that are read and written.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);

        return gsonBuilder;
    }

    /**
     * No resolvers, hooks or custom adapters are added here, so this instance does not pick
     * Widget, action or condition subclasses from their "type" field and writes dates and colors
     * in the default way.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new RuntimeTypeAdapterBuilder()
                .createBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        return gsonBuilder.create();
    }

    public static Gson createSerializingGson() {
        GsonBuilder gsonBuilder = new RuntimeTypeAdapterBuilder()
                .createBuilder();
        // With this setting, only fields marked @Expose are read or written.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        return gsonBuilder.create();
    }

    /**
     * The fullest configuration: every resolver, the Widget hook and every custom adapter. getGson
     * caches the result of this method.
     */
    public static Gson createWidgetGson() {
        RuntimeTypeAdapterBuilder factoryBuilder = createTypeFactoryBuilder();
        // WidgetAdapter keeps the raw fields of unsupported widgets and raises short frequencies
        // after reading.
        factoryBuilder.registerHook(Widget.class, new WidgetAdapter());

        GsonBuilder gsonBuilder = factoryBuilder.createBuilder();

        registerAdapters(gsonBuilder);

        return gsonBuilder.create();
    }

    /**
     * Same setup as createWidgetGson, plus an exclusion strategy that applies only when writing.
     */
    public static Gson createExcludingGson() {
        RuntimeTypeAdapterBuilder factoryBuilder = createTypeFactoryBuilder();
        factoryBuilder.registerHook(Widget.class, new WidgetAdapter());

        GsonBuilder gsonBuilder = factoryBuilder.createBuilder();
        registerAdapters(gsonBuilder);

        // Because this strategy is registered for serialization only, reading still fills fields
        // that carry @Expose.
        gsonBuilder.addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Skips exactly the fields that carry @Expose, which is the opposite selection to
                // createSerializingGson; whole classes are never skipped.
                return (f.getAnnotation(Expose.class) != null);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

        });

        return gsonBuilder.create();
    }

    /**
     * Builds the widget Gson on the first call and returns that same instance on every later call.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = createWidgetGson();
        }
        return gson;
    }

    /**
     * Registers one resolver per polymorphic base type. Each reads a string discriminator from the
     * JSON object and maps it through the matching enum's find method to the class to instantiate.
     * Each resolver calls getAsJsonObject, so the element must be a JSON object. If the
     * discriminator is missing, get returns null and getAsString throws a NullPointerException.
     */
    private static RuntimeTypeAdapterBuilder createTypeFactoryBuilder() {
        RuntimeTypeAdapterBuilder factoryBuilder = new RuntimeTypeAdapterBuilder();
        //widget
        factoryBuilder.registerResolver(Widget.class, new TypeResolver<Widget>() {
            @Override
            public Class<? extends Widget> resolveType(JsonElement jsonElement) {
                // Widgets are chosen by their "type" string through WidgetType.find.
                String widgetType = jsonElement.getAsJsonObject().get("type").getAsString();
                return WidgetType.find(widgetType).getWidgetClass();
            }
        });

        //eventor
        factoryBuilder.registerResolver(BaseAction.class, new TypeResolver<BaseAction>() {
            @Override
            public Class<? extends BaseAction> resolveType(JsonElement jsonElement) {
                String widgetType = jsonElement.getAsJsonObject().get("type").getAsString();
                return ActionType.find(widgetType).getActionClass();
            }
        });
        factoryBuilder.registerResolver(BaseCondition.class, new TypeResolver<BaseCondition>() {
            @Override
            public Class<? extends BaseCondition> resolveType(JsonElement jsonElement) {
                String widgetType = jsonElement.getAsJsonObject().get("type").getAsString();
                return ConditionType.find(widgetType).getConditionClass();
            }
        });

        //device tiles
        factoryBuilder.registerResolver(TileTemplate.class, new TypeResolver<TileTemplate>() {
            @Override
            public Class<? extends TileTemplate> resolveType(JsonElement jsonElement) {
                // Tile templates are the only case keyed by "mode" instead of "type".
                String tileType = jsonElement.getAsJsonObject().get("mode").getAsString();
                return TileMode.find(tileType).getTemplateClass();
            }
        });

        //reports
        factoryBuilder.registerResolver(ReportType.class, new TypeResolver<ReportType>() {
            @Override
            public Class<? extends ReportType> resolveType(JsonElement jsonElement) {
                String reportType = jsonElement.getAsJsonObject().get("type").getAsString();
                return ReportType.Type.find(reportType).getReportClass();
            }
        });

        factoryBuilder.registerResolver(ReportSource.class, new TypeResolver<ReportSource>() {
            @Override
            public Class<? extends ReportSource> resolveType(JsonElement jsonElement) {
                String reportSourceType = jsonElement.getAsJsonObject().get("type").getAsString();
                return ReportSource.Type.find(reportSourceType).getReportSourceClass();
            }
        });

        //metafields
        factoryBuilder.registerResolver(MetaField.class, new TypeResolver<MetaField>() {
            @Override
            public Class<? extends MetaField> resolveType(JsonElement jsonElement) {
                String metaType = jsonElement.getAsJsonObject().get("type").getAsString();
                MetaFieldType type = MetaFieldType.find(metaType);

                // A Text metafield whose "name" is exactly "DEVICE TIMEZONE" is read as the Tz
                // class. Any other type, or a Text field with another name, uses the class of its
                // own type. Once the type is Text, the "name" value is read, so that field must be
                // present.
                if (type == MetaFieldType.Text && StringUtils.equals("DEVICE TIMEZONE", jsonElement.getAsJsonObject().get("name").getAsString())) {
                    return MetaFieldType.Tz.getMetafieldClass();
                }

                return type.getMetafieldClass();
            }
        });

        return factoryBuilder;
    }

    /**
     * Writes the tree depth-first, opening and closing each object and array around its children,
     * so the output nests exactly like the input. Object keys come out in the JsonObject's
     * entry-set order.
     */
    public static void writeJsonElement(JsonWriter writer, JsonElement jsonElement) throws IOException {
        if (jsonElement.isJsonObject()) {
            writer.beginObject();
            for (Map.Entry<String, JsonElement> element : jsonElement.getAsJsonObject().entrySet()) {
                writer.name(element.getKey());
                writeJsonElement(writer, element.getValue());
            }
            writer.endObject();
        } else if (jsonElement.isJsonArray()) {
            writer.beginArray();
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement entry = jsonArray.get(i);
                writeJsonElement(writer, entry);
            }
            writer.endArray();
        } else if (jsonElement.isJsonNull()) {
            writer.nullValue();
        } else {
            // Booleans and numbers keep their JSON kind; every other primitive is written as a
            // string.
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                writer.value(jsonPrimitive.getAsBoolean());
            } else if (jsonPrimitive.isNumber()) {
                writer.value(jsonPrimitive.getAsNumber());
            } else {
                writer.value(jsonElement.getAsString());
            }
        }
    }

    /**
     * Reads and writes DateTime as ISO 8601 text with fractional seconds and a zone offset, using
     * Joda's dateTime formatter. Text that does not match that pattern makes parseDateTime throw
     * an IllegalArgumentException.
     */
    private static final class DateTimeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return ISODateTimeFormat.dateTime().parseDateTime(json.getAsString());
        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfT, JsonSerializationContext context) {
            return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
        }
    }

    /**
     * Reads a JSON object into a PinStorage key by key and keeps only primitive values, stored as
     * strings. Nested objects, arrays and nulls are dropped, and a non-object input gives an empty
     * PinStorage.
     */
    public static final class PinStorageAdapter implements JsonDeserializer<PinStorage>, JsonSerializer<PinStorage> {
        @Override
        public PinStorage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PinStorage pinStorage = new PinStorage();
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> element : json.getAsJsonObject().entrySet()) {
                    JsonElement itemElement = element.getValue();
                    if (itemElement.isJsonPrimitive()) {
                        // getAsString turns numbers and booleans into text, so 5 is stored as "5".
                        pinStorage.put(element.getKey(), itemElement.getAsString());
                    }
                }
            }
            return pinStorage;
        }

        @Override
        public JsonElement serialize(PinStorage src, Type typeOfT, JsonSerializationContext context) {
            // The storage contents are never written; every PinStorage serializes as JSON null.
            return JsonNull.INSTANCE;
        }
    }

    /**
     * Colors travel as a single JSON number, converted through Color's own serialize and
     * deserialize helpers. Anything other than a number gives a Color made with the no-argument
     * constructor.
     */
    private static final class ColorAdapter implements JsonDeserializer<Color>, JsonSerializer<Color> {

        @Override
        public Color deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    int color = Color.deserializeColor(primitive.getAsInt());
                    return new Color(color);
                }
            }
            return new Color();
        }

        @Override
        public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {
            int zenbefenColor = Color.serializeColor(src.getInt());
            return new JsonPrimitive(zenbefenColor);
        }
    }

    /**
     * Maps a GraphPeriod to its tag string, and back again by scanning all values for an equal
     * tag.
     */
    private static final class GraphPeriodAdapter implements JsonDeserializer<GraphPeriod>, JsonSerializer<GraphPeriod> {

        @Override
        public GraphPeriod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                String tag = json.getAsString();
                for (GraphPeriod gson : GraphPeriod.values()) {
                    if (tag.equals(gson.tag)) {
                        return gson;
                    }
                }
            }
            // Unknown tags and non-primitive input, such as an object, fall back to DAY instead of
            // failing.
            return GraphPeriod.DAY;
        }

        @Override
        public JsonElement serialize(GraphPeriod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.tag);
        }
    }

    /**
     * Runs around each Widget in the widget Gson. After reading, it fills in unsupported widgets
     * and raises short frequencies. Before writing, it rebuilds an unsupported widget's JSON from
     * the values it captured when reading.
     */
    private static class WidgetAdapter implements SerializationHook<Widget> {

        @Override
        @SuppressWarnings("unchecked")
        public void afterDeserialize(Widget t, JsonElement jsonObject, Gson gson) {
            final WidgetType widgetType = t.getType();
            // Every key of the source object is stored on the widget so it can be written back. A
            // widget whose type was not set during reading is marked NOT_SUPPORTED.
            if (t instanceof NotSupportedWidget) {
                JsonObject widgetJsonObject = jsonObject.getAsJsonObject();
                NotSupportedWidget widget = (NotSupportedWidget) t;
                for (Map.Entry<String, JsonElement> entry : widgetJsonObject.entrySet()) {
                    widget.addValue(entry.getKey(), entry.getValue());
                }
                if (widgetType == null) {
                    widget.setType(WidgetType.NOT_SUPPORTED);
                }
            }
            if (t instanceof FrequencyWidget) {
                FrequencyWidget frequencyWidget = (FrequencyWidget) t;
                int frequency = frequencyWidget.getFrequency();
                // Frequencies from 1 to 999 are raised to 1000, so 250 becomes 1000. Zero,
                // negative values and values of 1000 or more are kept as they are.
                if (frequency > 0 && frequency < 1000) {
                    frequencyWidget.setFrequency(1000);
                }
            }
        }

        @Override
        public void beforeSerialize(JsonElement jsonElement, Widget t, Gson gson) {
            if (t instanceof NotSupportedWidget) {
                NotSupportedWidget widget = (NotSupportedWidget) t;
                JsonObject widgetJsonObject = jsonElement.getAsJsonObject();
                // These four keys are removed from the model's own output first, so only the
                // captured raw entries below can supply them.
                widgetJsonObject.remove("values");
                widgetJsonObject.remove("pins");
                widgetJsonObject.remove("pin");
                widgetJsonObject.remove("pinType");
                // Each captured entry is written back under its original key and replaces anything
                // the model wrote there. Primitives are re-added by kind, and objects, arrays and
                // nulls are added as they are.
                for (Map.Entry<String, JsonElement> entry : widget.getValues().entrySet()) {
                    JsonElement element = entry.getValue();
                    if (element.isJsonPrimitive()) {
                        JsonPrimitive primitive = element.getAsJsonPrimitive();
                        if (primitive.isNumber()) {
                            widgetJsonObject.addProperty(entry.getKey(), primitive.getAsNumber());
                        } else if (primitive.isString()) {
                            widgetJsonObject.addProperty(entry.getKey(), primitive.getAsString());
                        } else if (primitive.isBoolean()) {
                            widgetJsonObject.addProperty(entry.getKey(), primitive.getAsBoolean());
                        }
                    } else {
                        widgetJsonObject.add(entry.getKey(), element);
                    }
                }
            }
        }
    }

}
