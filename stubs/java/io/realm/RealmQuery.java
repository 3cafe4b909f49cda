// Stand-in for Realm's RealmQuery: filters the stored objects of one class of the in-memory store
// (see Realm), reading the fields the conditions name by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = typed(fieldName, false);
        conditions.add(o -> Objects.equals(Realm.Store.get(field, o), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field field = typed(fieldName, true);
        conditions.add(o -> {
            Object stored = Realm.Store.get(field, o);
            return value == null ? stored == null
                    : stored != null && ((Number) stored).longValue() == value.longValue();
        });
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        final Field field = typed(fieldName, false);
        conditions.add(o -> {
            Object stored = Realm.Store.get(field, o);
            return stored != null && ((String) stored).contains(value);
        });
        return this;
    }

    /**
     * Returns the objects that match at this moment; real RealmResults are live and follow later
     * changes to the data.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : store.snapshot(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(store, clazz, found);
    }

    public E findFirst() {
        for (E object : store.snapshot(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public long count() {
        return findAll().size();
    }

    /** Long for whole-number fields, Double otherwise; null when no object has a value. */
    public Number max(String fieldName) {
        Field field = Realm.Store.field(clazz, fieldName);
        boolean whole = RealmResults.isWholeNumber(field.getType());
        Number max = null;
        for (E object : findAll()) {
            Number value = RealmResults.number(field, object);
            if (value != null && (max == null || (whole ? value.longValue() > max.longValue()
                    : value.doubleValue() > max.doubleValue()))) {
                max = value;
            }
        }
        return max == null ? null : whole ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    private boolean matches(E object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    /** The field, checked to hold whole numbers or Strings as the condition's value does. */
    private Field typed(String fieldName, boolean wholeNumber) {
        // The name is looked up directly among the class's fields, so a dotted link path such as
        // "location.name" throws here, while the real RealmQuery follows links.
        Field field = Realm.Store.field(clazz, fieldName);
        boolean ok = wholeNumber ? RealmResults.isWholeNumber(field.getType()) : field.getType() == String.class;
        if (!ok) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is of type " + field.getType().getSimpleName());
        }
        return field;
    }
}
