// Stand-in for Realm's RealmResults: the objects a query of the in-memory store (see Realm) found,
// as a read-only List taken when the query ran.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm.Store store, Class<E> clazz, List<E> items) {
        this.store = store;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A new result sorted ascending by the field (nulls first); this one is left as it is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        final Field field = Realm.Store.field(clazz, fieldName);
        List<E> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> {
            Comparable x = (Comparable) Realm.Store.get(field, a);
            Comparable y = (Comparable) Realm.Store.get(field, b);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
        });
        return new RealmResults<>(store, clazz, sorted);
    }

    /** Long for whole-number fields, Double otherwise; 0 when empty. */
    public Number sum(String fieldName) {
        Field field = Realm.Store.field(clazz, fieldName);
        long wholeSum = 0;
        double sum = 0;
        for (E object : items) {
            Number value = number(field, object);
            if (value != null) {
                wholeSum += value.longValue();
                sum += value.doubleValue();
            }
        }
        return isWholeNumber(field.getType()) ? (Number) wholeSum : (Number) sum;
    }

    public void deleteAllFromRealm() {
        store.requireWrite();
        for (E object : items) {
            store.remove(object);
        }
        // This result is emptied too, as a live Realm result would be after the delete; Realm's
        // deleteAllFromRealm returns a boolean telling whether anything was deleted, while this
        // one returns nothing.
        items.clear();
    }

    static boolean isWholeNumber(Class<?> type) {
        return type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
    }

    static Number number(Field field, Object object) {
        Class<?> type = field.getType();
        if (!isWholeNumber(type) && type != double.class && type != float.class
                && type != Double.class && type != Float.class) {
            throw new IllegalArgumentException("Field '" + field.getName() + "' is not a number");
        }
        return (Number) Realm.Store.get(field, object);
    }
}
