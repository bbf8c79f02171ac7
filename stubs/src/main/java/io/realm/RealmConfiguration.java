// Stand-in for io.realm.RealmConfiguration: names the in-memory store and the path of its file copies.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String name;
    private final File directory;

    private RealmConfiguration(String name, File directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getPath() {
        return new File(directory, name).getAbsolutePath();
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";

        public Builder() {
            if (Realm.filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            directory = Realm.filesDir;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // The store lives in memory only: there is no stored schema to version, migrate or encrypt.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) throw new IllegalArgumentException("The encryption key must be 64 bytes");
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        /**
         * Ignored, so with false the UI thread can still write here, where Realm would throw.
         */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, directory);
        }
    }
}
