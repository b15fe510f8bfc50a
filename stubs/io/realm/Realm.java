/*
 * Stand-in for Realm (io.realm.Realm), whose native library can't load on the JVM: an in-memory
 * store that lives from Realm.init, at the application's start, to the end of the process.
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    public static void init(Context context) {
        // Empties the shared store, whereas Realm.init keeps data already saved on disk.
        STORE.clear();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return (List<E>) STORE.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(rows(clazz));
    }

    /** Stores one object of the class for each object of the JSON array, by field name. */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json) {
        // Needs no write transaction, whereas Realm throws outside one.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                E row = clazz.getDeclaredConstructor().newInstance();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    RealmQuery.field(clazz, key).set(row, object.get(key));
                }
                rows(clazz).add(row);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    /**
     * Does nothing; Realm releases the instance's resources.
     */
    public void close() {
    }
}
