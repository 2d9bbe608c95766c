// Stand-in for Firebase Realtime Database (com.google.firebase.database), not served: the value read at a path.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds a JSON-like value: a Map (object), List, String, Number or Boolean. Nothing makes one
 * here, since no read ever succeeds.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The value read into an object of the given class, field by field. */
    public <T> T getValue(Class<T> valueType) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }

    /** One snapshot for each entry of an object value; none for any other value. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A list yields no children here, while in the library an array's elements are its
        // children, keyed by index.
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
