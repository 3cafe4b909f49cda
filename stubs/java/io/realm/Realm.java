// Stand-in for Realm (io.realm.Realm), whose native library and bytecode enhancer can't run here:
// a small in-memory object store, one per configuration, that lives as long as the process.
// - Objects are kept in a list per class. Queries return the stored instances themselves, so the
//   app's edits of a queried object change the stored data, as with a managed object (unlike the
//   real library, edits made outside a transaction can't be refused).
// - copyToRealm, copyToRealmOrUpdate and createAllFromJson store copies. A linked RealmObject (a
//   station's location) is held by its parent only, not in a list of its own.
// - One write transaction at a time per store (a lock, as in the real library); every write needs
//   one on the calling thread. cancelTransaction puts back the lists and the stored objects' field
//   values as they were at beginTransaction (fields of linked objects are not saved).
// - Query results are snapshots taken when the query runs, not live views.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The context is not used: the store lives in memory, so there is nothing to load or open.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * Each call wraps the shared store in a new Realm and no thread check is made, while the real
     * library throws when an instance is used on a thread other than the one that opened it.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm(storeOf(defaultConfiguration));
    }

    /** Empties the store of the configuration. */
    public static synchronized void deleteRealm(RealmConfiguration configuration) {
        // Stored objects become unmanaged and open instances don't block this, while the real
        // deleteRealm throws IllegalStateException as long as any instance of the configuration is
        // open.
        storeOf(configuration).clear();
    }

    private static Store storeOf(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.name);
        if (store == null) {
            store = new Store();
            STORES.put(configuration.name, store);
        }
        return store;
    }

    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        store.openJournal();
    }

    public void commitTransaction() {
        store.requireWrite();
        store.closeJournal();
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        store.requireWrite();
        store.rollback();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (store.writeLock.isHeldByCurrentThread()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        store.requireWrite();
        return store.insert(object, true);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        store.requireWrite();
        return store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        store.requireWrite();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store.upsert(object));
        }
        return stored;
    }

    /** Creates one object per element of the JSON array, filling fields by key name. */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json) {
        store.requireWrite();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                E object = Store.newInstance(clazz);
                Store.fill(object, array.getJSONObject(i));
                store.insert(object, false);
            }
        } catch (JSONException e) {
            // Malformed JSON is reported as IllegalArgumentException here; the real library throws
            // RealmException.
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    /** As createAllFromJson, but an element whose primary key is stored updates that object. */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        store.requireWrite();
        Field key = Store.primaryKey(clazz);
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                E object = Store.newInstance(clazz);
                Store.fill(object, array.getJSONObject(i));
                E existing = store.find(clazz, key, Store.get(key, object));
                if (existing != null) {
                    Store.fill(existing, array.getJSONObject(i));
                } else {
                    store.insert(object, false);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    /** Nothing to release: the data stays in memory for the process. */
    public void close() {
    }

    /** The objects of one configuration, by class. */
    static final class Store {

        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        private Map<Class<?>, List<RealmObject>> savedTables;
        private Map<RealmObject, Object[]> savedValues;

        void requireWrite() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Not in a write transaction");
            }
        }

        private List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> snapshot(Class<E> clazz) {
            return new ArrayList<>((List<E>) table(clazz));
        }

        @SuppressWarnings("unchecked")
        synchronized <E> E find(Class<E> clazz, Field key, Object value) {
            for (RealmObject object : table(clazz)) {
                if (Objects.equals(get(key, object), value)) {
                    return (E) object;
                }
            }
            return null;
        }

        /** Adds the object (or a copy of it); a taken primary key is refused. */
        synchronized <E extends RealmObject> E insert(E object, boolean copy) {
            if (object.store == this) {
                return object;
            }
            Field key = keyOrNull(object.getClass());
            if (key != null && find(object.getClass(), key, get(key, object)) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
            }
            E stored = copy ? copyOf(object) : object;
            table(stored.getClass()).add(stored);
            stored.store = this;
            return stored;
        }

        synchronized <E extends RealmObject> E upsert(E object) {
            if (object.store == this) {
                return object;
            }
            Field key = primaryKey(object.getClass());
            @SuppressWarnings("unchecked")
            E existing = (E) find(object.getClass(), key, get(key, object));
            if (existing == null) {
                return insert(object, true);
            }
            copyFields(object, existing);
            return existing;
        }

        /** Removes the object; false when it is not stored here. */
        synchronized boolean remove(RealmObject object) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    object.store = null;
                    return true;
                }
            }
            return false;
        }

        synchronized void clear() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.store = null;
                }
            }
            tables.clear();
        }

        synchronized void openJournal() {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), object);
                    }
                    savedValues.put(object, values);
                }
            }
        }

        synchronized void closeJournal() {
            savedTables = null;
            savedValues = null;
        }

        synchronized void rollback() {
            clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), object, entry.getValue()[i]);
                }
                object.store = this;
            }
            closeJournal();
        }

        private <E> E copyOf(E source) {
            @SuppressWarnings("unchecked")
            E copy = (E) newInstance(source.getClass());
            copyFields(source, copy);
            return copy;
        }

        private void copyFields(Object source, Object target) {
            for (Field field : fields(source.getClass())) {
                set(field, target, detach(get(field, source)));
            }
        }

        /** Linked objects and lists not stored here are copied with their parent. */
        private Object detach(Object value) {
            if (value instanceof RealmObject && ((RealmObject) value).store != this) {
                return copyOf(value);
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(detach(element));
                }
                return list;
            }
            return value;
        }

        /** Stored fields: declared ones of the class and its superclasses below RealmObject. */
        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                                || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                            continue;
                        }
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
        }

        static Field keyOrNull(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static Field primaryKey(Class<?> clazz) {
            Field key = keyOrNull(clazz);
            if (key == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
            }
            return key;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static <E> E newInstance(Class<E> clazz) {
            try {
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
            }
        }

        /** Sets the fields named by the object's keys; a nested object becomes the field's type. */
        static void fill(Object target, JSONObject json) throws JSONException {
            for (Field field : fields(target.getClass())) {
                String name = field.getName();
                if (!json.has(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (json.isNull(name)) {
                    if (type.isPrimitive()) {
                        throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null");
                    }
                    value = null;
                } else if (type == String.class) {
                    value = json.getString(name);
                } else if (type == int.class || type == Integer.class) {
                    value = json.getInt(name);
                } else if (type == long.class || type == Long.class) {
                    value = json.getLong(name);
                } else if (type == double.class || type == Double.class) {
                    value = json.getDouble(name);
                } else if (type == float.class || type == Float.class) {
                    value = (float) json.getDouble(name);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = json.getBoolean(name);
                } else if (RealmObject.class.isAssignableFrom(type)) {
                    value = newInstance(type);
                    fill(value, json.getJSONObject(name));
                } else {
                    // Only String, numeric, boolean and linked-object fields are read, so a
                    // RealmList field throws here, while the real library fills it from a JSON
                    // array.
                    throw new IllegalArgumentException("Unsupported type " + type.getName() + " of field '" + name + "'");
                }
                set(field, target, value);
            }
        }
    }
}
