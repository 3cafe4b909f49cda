// Stand-in for Realm's RealmList: the app only uses it as an unmanaged list of its objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
