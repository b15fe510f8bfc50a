/* Stand-in for Realm's io.realm.Sort, with the one order that the app asks for. */
package io.realm;

public enum Sort {
    /**
     * Realm also offers DESCENDING.
     */
    ASCENDING
}
