// Stand-in for io.realm.RealmList: a plain list; the store deep-copies its RealmObject elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
