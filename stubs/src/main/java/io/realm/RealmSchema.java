// Stand-in for io.realm.RealmSchema: class schemas by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    /**
     * Starting empty, this gives null for existing model classes, unlike Realm.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
