// Stand-in for io.realm.FieldAttribute: the attribute the migration uses.
package io.realm;

/**
 * Only PRIMARY_KEY; Realm also has INDEXED and REQUIRED.
 */
public enum FieldAttribute {
    PRIMARY_KEY
}
