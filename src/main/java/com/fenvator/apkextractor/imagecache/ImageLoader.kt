package com.fenvator.apkextractor.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message

import java.util.Hashtable
import java.util.Vector

class ImageLoader private constructor(context: Context) {

    private val imageCache: ImageCache
    private val customHandler: CustomHandler
    private val queue: Vector<ImageData>
    private val listenerList: Hashtable<ImageData, OnImageLoaded>
    private var worker: Worker

    init {
        imageCache = ImageCache.getInstance(context)
        this.customHandler = CustomHandler()
        queue = Vector()
        listenerList = Hashtable()
        this.worker = Worker()
    }

    /**
     * A repeated request is queued once, but its listener replaces the earlier one, so only the
     * latest callback is told.
     */
    fun execute(imageData: ImageData?, imageLoaded: OnImageLoaded) {
        if (imageData != null) {

            if (!queue.contains(imageData)) {
                queue.add(imageData)
            }
            listenerList[imageData] = imageLoaded
            // Starts a new worker only when none is running or the running one has found the queue
            // empty; a running worker picks new entries up from the shared queue.
            if (!(worker.isAlive) || worker.finished) {
                this.worker = Worker()
                worker.start()
            }

        }

    }

    /**
     * Only removes a pending request; its listener stays registered and a load already in progress
     * still reports back.
     */
    fun clear(imageData: ImageData?) {
        try {
            queue.remove(imageData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun clear() {
        try {
            queue.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private inner class Data constructor(imageData: ImageData, bitmap: Bitmap?, imageLoadingComplete: OnImageLoaded?) {
        var imageLoadingComplete: OnImageLoaded?
        var imageData: ImageData
        var bitmap: Bitmap?

        init {
            this.imageData = imageData
            this.bitmap = bitmap
            this.imageLoadingComplete = imageLoadingComplete
        }
    }

    /**
     * Created on the thread that first builds the loader, and delivers callbacks on that thread's
     * looper.
     */
    private class CustomHandler : Handler() {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            try {

                if (msg != null && msg.obj != null && msg.obj is Data) {
                    val data = msg.obj as Data
                    if (data.imageLoadingComplete != null) {
                        data.imageLoadingComplete!!.onImageLoaded(data.bitmap, data.imageData)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    interface OnImageLoaded {
        fun onImageLoaded(bitmap: Bitmap?, imageData: ImageData)
    }

    private inner class Worker : Thread() {

        @Volatile
        var finished = false

        override fun run() {

            // Takes the oldest request first and stops once the queue is empty. The check holds the
            // queue's lock, as its add does, so a request added afterwards starts a fresh worker.
            while (synchronized(queue) { (queue.size > 0).also { finished = !it } }) {
                try {
                    val imageData = queue[0]
                    queue.remove(imageData)
                    val bitmap = imageCache.getBitmap(imageData)
                    val message = Message()
                    // The listener is taken out after loading, so a replacement registered
                    // meanwhile receives this result and the table keeps no delivered listener.
                    message.obj = Data(imageData, bitmap, listenerList.remove(imageData))
                    customHandler.sendMessage(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    companion object {

        private var imageLoader: ImageLoader? = null

        fun getInstance(context: Context): ImageLoader {
            if (imageLoader == null) {
                imageLoader = ImageLoader(context)
            }
            return imageLoader!!
        }
    }
}
