// Stand-in for the Firebase Realtime Database client's DataSnapshot: the value read for a path,
// as maps, lists, strings, numbers and booleans.
package com.google.firebase.database

class DataSnapshot(val value: Any?) {
    override fun toString(): String {
        return "DataSnapshot { value = $value }"
    }
}
