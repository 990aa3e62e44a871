package json.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Lets a base type registered with RuntimeTypeAdapterBuilder.registerHook touch each of its
 * objects right after it is read, and its JSON tree right before that tree is written.
 */
public interface SerializationHook<T> {

    /**
     * @param t           the object just read
     * @param jsonElement the element it was read from
     */
    void afterDeserialize(T t, JsonElement jsonElement, Gson gson);

    /**
     * @param jsonElement the tree about to be written, which the hook may change
     * @param t           the object the tree was made from
     */
    void beforeSerialize(JsonElement jsonElement, T t, Gson gson);

}
