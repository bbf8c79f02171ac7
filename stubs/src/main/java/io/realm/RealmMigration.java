// Stand-in for io.realm.RealmMigration: the in-memory store keeps no schema on disk, so it never calls migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
