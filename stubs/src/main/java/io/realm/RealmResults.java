// Stand-in for io.realm.RealmResults: a snapshot list of the stored instances a query matched.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults() {
    }

    /**
     * No write transaction is needed, unlike Realm.
     */
    public boolean deleteAllFromRealm() {
        Realm.LOCK.lock();
        try {
            boolean deleted = false;
            for (E object : this) {
                if (object.realmTable != null) {
                    object.deleteFromRealm();
                    deleted = true;
                }
            }
            clear();
            return deleted;
        } finally {
            Realm.LOCK.unlock();
        }
    }
}
