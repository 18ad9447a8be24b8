/*
 * Wraps one shared OkHttpClient in a lazily created singleton and sends JSON POST requests
 * asynchronously. A map is serialized with Gson, or a ready JSON string is used as is; both become
 * a UTF-8 JSON body, and the Callback runs on OkHttp's threads.
 */
package com.common.lib.network

import com.google.gson.Gson

import java.util.HashMap

import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpManager private constructor(){
    private val TAG = "OkHttpManager"

    val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    private val mOkHttpClient = OkHttpClient()

    companion object {

        @Volatile private var instance: OkHttpManager? = null

        // Double-checked locking: the volatile read skips the lock once an instance exists, and
        // the second check inside synchronized stops two threads from each creating a client.
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: OkHttpManager().also { instance = it }
        }
    }
    /**
     * post请求
     */
    fun post(url: String, map: HashMap<String, Any>, callback: Callback) {
        val json = Gson().toJson(map)
        val body = json.toRequestBody(JSON)
        val request = Request.Builder().url(url).post(body).build()
        val call = mOkHttpClient.newCall(request)
        call.enqueue(callback)
    }

    /**
     * post请求
     */
    fun post(url: String, json: String, callback: Callback) {
        val body = json.toRequestBody(JSON)
        val request = Request.Builder().url(url).post(body).build()
        val call = mOkHttpClient.newCall(request)
        call.enqueue(callback)
    }
}
