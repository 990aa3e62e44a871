package json.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GsonBuilder that reads and writes polymorphic types. For a base class registered with a
 * TypeResolver, a value declared as that base class is read into the class the resolver picks
 * from the JSON element. Every value of a registered class or its subclasses is written through
 * the adapter of its runtime class, so subclass fields are kept. A registered SerializationHook
 * runs after each read and before each write of its class and subclasses.
 */
public class RuntimeTypeAdapterBuilder {

    private final Map<Class<?>, TypeResolver<?>> resolvers = new LinkedHashMap<>();
    private final Map<Class<?>, SerializationHook<?>> hooks = new LinkedHashMap<>();

    public <T> RuntimeTypeAdapterBuilder registerResolver(Class<T> baseClass, TypeResolver<T> resolver) {
        resolvers.put(baseClass, resolver);
        return this;
    }

    public <T> RuntimeTypeAdapterBuilder registerHook(Class<T> baseClass, SerializationHook<T> hook) {
        hooks.put(baseClass, hook);
        return this;
    }

    /**
     * A new GsonBuilder carrying the registered resolvers and hooks. With none registered it is a
     * plain GsonBuilder.
     */
    public GsonBuilder createBuilder() {
        GsonBuilder builder = new GsonBuilder();
        if (!resolvers.isEmpty() || !hooks.isEmpty()) {
            builder.registerTypeAdapterFactory(new RuntimeTypeAdapterFactory(
                    new LinkedHashMap<>(resolvers), new LinkedHashMap<>(hooks)));
        }
        return builder;
    }

    /**
     * The registered class that rawType is, or extends, nearest to rawType; null when there is
     * none.
     */
    private static Class<?> findBase(Class<?> rawType, Iterable<Class<?>> registered) {
        Class<?> base = null;
        for (Class<?> candidate : registered) {
            if (candidate.isAssignableFrom(rawType) && (base == null || base.isAssignableFrom(candidate))) {
                base = candidate;
            }
        }
        return base;
    }

    private static final class RuntimeTypeAdapterFactory implements TypeAdapterFactory {

        private final Map<Class<?>, TypeResolver<?>> resolvers;
        private final Map<Class<?>, SerializationHook<?>> hooks;

        RuntimeTypeAdapterFactory(Map<Class<?>, TypeResolver<?>> resolvers,
                                  Map<Class<?>, SerializationHook<?>> hooks) {
            this.resolvers = resolvers;
            this.hooks = hooks;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            Class<?> resolverBase = findBase(rawType, resolvers.keySet());
            Class<?> hookBase = findBase(rawType, hooks.keySet());
            if (resolverBase == null && hookBase == null) {
                return null;
            }
            // The resolver applies only where the declared type is the registered base itself; a
            // field or call that names a subclass gets exactly that subclass.
            TypeResolver<T> resolver = rawType == resolverBase ? (TypeResolver<T>) resolvers.get(resolverBase) : null;
            SerializationHook<T> hook = hookBase == null ? null : (SerializationHook<T>) hooks.get(hookBase);
            return new RuntimeTypeAdapter<>(gson, this, type, resolver, hook);
        }
    }

    private static final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {

        private final Gson gson;
        private final TypeAdapterFactory skipPast;
        private final TypeToken<T> declaredType;
        private final TypeResolver<T> resolver;
        private final SerializationHook<T> hook;
        private final TypeAdapter<JsonElement> elementAdapter;

        RuntimeTypeAdapter(Gson gson, TypeAdapterFactory skipPast, TypeToken<T> declaredType,
                           TypeResolver<T> resolver, SerializationHook<T> hook) {
            this.gson = gson;
            this.skipPast = skipPast;
            this.declaredType = declaredType;
            this.resolver = resolver;
            this.hook = hook;
            this.elementAdapter = gson.getAdapter(JsonElement.class);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement jsonElement = elementAdapter.read(in);
            if (jsonElement == null || jsonElement.isJsonNull()) {
                return null;
            }

            TypeToken<? extends T> readType = declaredType;
            if (resolver != null) {
                Class<? extends T> resolved = resolver.resolveType(jsonElement);
                if (resolved == null) {
                    throw new JsonParseException("No class for " + declaredType + " in " + jsonElement);
                }
                readType = TypeToken.get(resolved);
            }

            T t = gson.getDelegateAdapter(skipPast, readType).fromJsonTree(jsonElement);
            if (hook != null && t != null) {
                hook.afterDeserialize(t, jsonElement, gson);
            }
            return t;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(skipPast, TypeToken.get(value.getClass()));
            JsonElement jsonElement = delegate.toJsonTree(value);
            if (hook != null) {
                hook.beforeSerialize(jsonElement, value, gson);
            }
            elementAdapter.write(out, jsonElement);
        }
    }
}
