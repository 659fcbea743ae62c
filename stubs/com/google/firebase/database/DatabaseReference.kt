// Stand-in for the Firebase Realtime Database client's DatabaseReference. It reads a path the way
// the database's REST form serves it, <url><path>.json, through java.net.URL, so a file: folder
// or a loopback server holds the data. Only the members the project calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson

import java.io.FileNotFoundException
import java.net.URL

class DatabaseReference internal constructor(private val url: String, private val path: String) {

    fun child(pathString: String): DatabaseReference {
        return DatabaseReference(url, if (path.isEmpty()) pathString else "$path/$pathString")
    }

    /**
     * Reads on a background thread and answers once on the main thread. An unreadable address, a
     * missing path or a JSON null (the REST answer for a missing path) is a DatabaseError.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        val address = "$url$path.json"
        Thread {
            try {
                val value = Gson().fromJson(URL(address).readText(), Any::class.java)
                    ?: throw FileNotFoundException("No data at $address")
                mainHandler.post { listener.onDataChange(DataSnapshot(value)) }
            } catch (e: Exception) {
                mainHandler.post { listener.onCancelled(DatabaseError(-3, e.message ?: e.toString())) }
            }
        }.start()
    }
}
