/*
 * Wraps a single Int in a Realm object, defaulting to 0.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject

open class RealmInt(var value:Int=0):RealmObject(){

}
