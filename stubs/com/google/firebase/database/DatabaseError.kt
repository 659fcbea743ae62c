// Stand-in for the Firebase Realtime Database client's DatabaseError.
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String)
