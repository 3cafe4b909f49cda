// Stand-in for Realm's RealmObject, the base class of the stored model classes. An object is
// managed while the in-memory store (see Realm) holds it.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, null while unmanaged. */
    transient volatile Realm.Store store;

    public final void deleteFromRealm() {
        Realm.Store holder = store;
        if (holder == null) {
            throw new IllegalStateException("Object is not managed by a Realm or was deleted");
        }
        holder.requireWrite();
        holder.remove(this);
    }
}
