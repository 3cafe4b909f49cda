// Stand-in for Realm's RealmMigrationNeededException. The in-memory store lives for one process,
// so its schema never changes and it never throws this; the app only catches it.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
