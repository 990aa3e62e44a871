package json.runtime;

import com.google.gson.JsonElement;

/**
 * Picks the concrete class to read a JSON element into, for a base type registered with
 * RuntimeTypeAdapterBuilder.registerResolver.
 */
public interface TypeResolver<T> {

    Class<? extends T> resolveType(JsonElement jsonElement);

}
