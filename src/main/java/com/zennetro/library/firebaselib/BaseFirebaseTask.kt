package com.zennetro.library.firebaselib

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zennetro.library.advertisement.utils.Tracer

import java.util.ArrayList

/**
 * Reads the paths a subclass lists from its database and hands the parsed result to the callback.
 * Each inner list of getFirebaseDatabasePathList is one path, given child by child.
 */
abstract class BaseFirebaseTask<T>(protected val context: Context, private val callback: FirebaseCallBack<T>) {

    companion object {
        private const val TAG = "FIREBASE_LIB.BaseFirebaseTask"
    }

    abstract fun getFirebaseDatabaseURL(): String?

    abstract fun getFirebaseDatabasePathList(): ArrayList<ArrayList<String>>

    abstract fun parseFirebaseDataSnapShot(dataSnapshot: DataSnapshot): T

    abstract fun parseFirebaseDataSnapShot(dataSnapshot: java.util.ArrayList<Any>): T

    abstract fun isBulkRequest(): Boolean

    /**
     * A single request reads only the first path. A bulk request reads every path and parses their
     * values, in path order, once all of them have arrived; the first error fails the whole
     * request. The database calls its listeners on the main thread, so the callback is reached
     * there too.
     */
    fun executeTask() {
        // The URL must not be null; the !! throws otherwise.
        val reference = FirebaseDatabase.getInstance(getFirebaseDatabaseURL()!!).reference
        val pathList = getFirebaseDatabasePathList()
        Tracer.debug(TAG, "executeTask: " + pathList + "    bulk : " + isBulkRequest())
        if (!isBulkRequest()) {
            // An empty path list throws here.
            getChildReference(reference, pathList[0]).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    callback.onFirebaseSuccess(parseFirebaseDataSnapShot(dataSnapshot))
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    notifyFailed(databaseError)
                }
            })
            return
        }

        // One slot per path, so values keep path order whatever order they arrive in.
        val valueList = arrayOfNulls<Any>(pathList.size)
        // Shared by this call's listeners, which all run on the main thread one at a time.
        var receivedCount = 0
        var isFailed = false
        // With an empty path list no listener is added and the callback is never called.
        pathList.forEachIndexed { index, path ->
            getChildReference(reference, path).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    valueList[index] = dataSnapshot.value
                    // Counts only successes: with three paths and one failed, the count stops at 2
                    // and success is never reported.
                    receivedCount++
                    if (receivedCount == pathList.size) {
                        // Paths with no data give null and are dropped, so the list can be shorter
                        // than the paths; paths A, B, C with B empty give [a, c].
                        callback.onFirebaseSuccess(parseFirebaseDataSnapShot(ArrayList<Any>(valueList.filterNotNull())))
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Only the first failure reaches the callback.
                    if (!isFailed) {
                        isFailed = true
                        notifyFailed(databaseError)
                    }
                }
            })
        }
    }

    private fun getChildReference(reference: DatabaseReference, path: ArrayList<String>): DatabaseReference {
        // ["config", "ads"] gives reference.child("config").child("ads"); an empty list gives the
        // root.
        return path.fold(reference) { childReference, child -> childReference.child(child) }
    }

    private fun notifyFailed(databaseError: DatabaseError) {
        Tracer.error(TAG, "onCancelled: " + databaseError.code + "    " + databaseError.message)
        callback.onFirebaseFailed(databaseError.code, databaseError.message)
    }
}
