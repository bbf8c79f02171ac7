// Stand-in for io.realm.RealmObject: a stored instance knows its table so it can delete itself.
package io.realm;

import java.util.Iterator;
import java.util.List;

public abstract class RealmObject {
    // The table holding this instance, null when detached.
    transient List<RealmObject> realmTable;

    /**
     * No write transaction is needed, unlike Realm.
     */
    public final void deleteFromRealm() {
        Realm.LOCK.lock();
        try {
            if (realmTable == null) throw new IllegalStateException("Object not managed by Realm, or already deleted");
            for (Iterator<RealmObject> it = realmTable.iterator(); it.hasNext(); ) {
                if (it.next() == this) {
                    it.remove();
                    break;
                }
            }
            realmTable = null;
        } finally {
            Realm.LOCK.unlock();
        }
    }
}
