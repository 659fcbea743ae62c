// Stand-in for the Firebase Realtime Database client's FirebaseDatabase (the real database can't
// be reached here). Only the members the project calls.
package com.google.firebase.database

class FirebaseDatabase private constructor(private val url: String) {

    /**
     * The database root.
     */
    val reference: DatabaseReference
        get() = DatabaseReference(url, "")

    companion object {
        /**
         * url is the database's address ending with '/', e.g. a file: folder or a loopback server.
         */
        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase {
            // A new instance comes back on each call, whereas Firebase returns one per URL.
            return FirebaseDatabase(url)
        }
    }
}
