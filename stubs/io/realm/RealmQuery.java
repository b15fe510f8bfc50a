/* Stand-in for Realm's io.realm.RealmQuery over the in-memory rows of one class. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    static Field field(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    static Object value(Object row, String fieldName) {
        try {
            return field(row.getClass(), fieldName).get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E row : rows) {
            if (Objects.equals(value, value(row, fieldName))) {
                matches.add(row);
            }
        }
        return new RealmQuery<>(matches);
    }

    public RealmResults<E> findAll() {
        // Copies the rows at call time; Realm's results stay live and update.
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
