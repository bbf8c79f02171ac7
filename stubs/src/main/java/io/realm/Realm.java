// Stand-in for io.realm.Realm: an in-memory object store per configuration name, with the members this app calls.
package io.realm;

import android.content.Context;
import com.google.gson.GsonBuilder;
import io.realm.annotations.PrimaryKey;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class Realm {
    // One write lock for every store; reentrant so queries run inside transactions.
    static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Held only in memory: unlike Realm, the stored objects are lost when the process ends.
     */
    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables;

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = Objects.requireNonNull(configuration);
    }

    /**
     * Realm hands each thread a cached, reference-counted instance confined to it; this stub
     * returns a new instance over the shared store on each call, usable from any thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return locked(() -> new Realm(STORES.computeIfAbsent(configuration.name, k -> new LinkedHashMap<>())));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        LOCK.lock();
    }

    /**
     * Realm throws IllegalStateException when no transaction was begun; here unlocking a lock this
     * thread does not hold throws IllegalMonitorStateException instead.
     */
    public void commitTransaction() {
        LOCK.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        LOCK.lock();
        try {
            transaction.execute(this);
        } finally {
            LOCK.unlock();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    // Runs on the calling thread, then reports; a failure without onError is printed, as the real one only logs it.
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (Throwable e) {
            if (onError != null) onError.onError(e);
            else e.printStackTrace();
            return;
        }
        if (onSuccess != null) onSuccess.onSuccess();
    }

    /**
     * Realm throws IllegalStateException when this runs outside a transaction; this stub writes
     * without that check, as do insertOrUpdate and delete.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Field key = primaryKey(object.getClass());
        if (key == null) throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        return store(object, key);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) store(object, primaryKey(object.getClass()));
    }

    // Stores a copy, or copies the values onto the stored row with the same primary key.
    private <E extends RealmObject> E store(E object, Field key) {
        return locked(() -> {
            List<RealmObject> table = table(object.getClass());
            if (object.realmTable == table) return object;
            if (key != null) {
                Object id = get(key, object);
                for (RealmObject row : table) {
                    if (same(get(key, row), id)) {
                        copyInto(object, row);
                        @SuppressWarnings("unchecked") E stored = (E) row;
                        return stored;
                    }
                }
            }
            E copy = copy(object);
            copy.realmTable = table;
            table.add(copy);
            return copy;
        });
    }

    public void delete(Class<? extends RealmObject> clazz) {
        locked(() -> {
            for (RealmObject row : table(clazz)) row.realmTable = null;
            table(clazz).clear();
            return null;
        });
    }

    /**
     * Realm throws IllegalArgumentException for an unmanaged or deleted object; this stub copies
     * any object, stored or not.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        return locked(() -> copy(object));
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        return locked(() -> {
            List<E> copies = new ArrayList<>();
            for (E object : objects) copies.add(copy(object));
            return copies;
        });
    }

    // Writes every table as JSON, keyed by class name.
    public void writeCopyTo(File destination) {
        if (destination.exists()) throw new IllegalArgumentException("The destination file already exists: " + destination);
        LOCK.lock();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(destination), StandardCharsets.UTF_8)) {
            Map<String, List<RealmObject>> dump = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) dump.put(e.getKey().getSimpleName(), e.getValue());
            new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(dump, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + destination, e);
        } finally {
            LOCK.unlock();
        }
    }

    // Instances share their store, so closing one releases nothing.
    public void close() {
    }

    static <T> T locked(Supplier<T> body) {
        LOCK.lock();
        try {
            return body.get();
        } finally {
            LOCK.unlock();
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, k -> new ArrayList<>());
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Equal values; Int and Long compare by number.
    static boolean same(Object a, Object b) {
        if ((a instanceof Integer || a instanceof Long) && (b instanceof Integer || b instanceof Long)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    // A detached deep copy: fields below RealmObject, RealmObject links and RealmList elements copied too.
    private static <E> E copy(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked") E target = (E) constructor.newInstance();
            copyInto(source, target);
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(source.getClass() + " needs a no-argument constructor", e);
        }
    }

    private static void copyInto(Object source, Object target) {
        for (Class<?> c = source.getClass(); c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                try {
                    f.set(target, copyValue(f.get(source)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmObject) return copy(value);
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) list.add(copyValue(element));
            return list;
        }
        return value;
    }
}
