/* Stand-in for Realm's io.realm.RealmResults: a snapshot of the rows a query found. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        // Ignores sortOrder and always sorts ascending; Realm honors it.
        sorted.sort(Comparator.comparing(row -> (Comparable) RealmQuery.value(row, fieldName)));
        return sorted;
    }
}
