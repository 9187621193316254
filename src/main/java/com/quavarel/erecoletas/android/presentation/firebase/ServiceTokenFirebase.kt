/*
 * Posts a messaging token and phone number to the token service's notificationnumberexists
 * endpoint using Volley. The base address comes from the Koin property TOKEN_SERVICE_BASE_URL,
 * falling back to a built-in default when unset, and the JWT is sent as a bearer token in the
 * headers.
 */
package com.quavarel.erecoletas.android.presentation.firebase

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.quavarel.erecoletas.android.di.TOKEN_SERVICE_BASE_URL
import org.json.JSONObject
import org.koin.core.KoinComponent

class ServiceTokenFirebase {
    companion object : KoinComponent {
        fun sendToken(
            token: String,
            phone: String,
            context: Context,
            jwt: String
        ) {
            // The path is appended without a separator, so the base address must end with a slash.
            val url = getKoin().getProperty(TOKEN_SERVICE_BASE_URL, "https://api.service.example/") + "accounts/notificationnumberexists"
            // Each call creates its own request queue, stopped once the request is answered.
            val queue = Volley.newRequestQueue(context)
            val json = JSONObject()
            json.put("number", phone)
            json.put("token",token)
            val stringReq: StringRequest = object: StringRequest(Method.POST, url, Response.Listener { response ->
                Log.e("FirebaseToken", response)
                queue.stop()
            }, Response.ErrorListener {error ->
                Log.e("FirebaseToken", "Error")
                queue.stop()
            }){
                // The JSON object goes out as the raw body, for example
                // {"number":"","token":"abc"} for an empty phone, instead of form parameters.
                override fun getBody(): ByteArray {
                    return json.toString().toByteArray()
                }
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String,String>()
                    headers["Content-Type"] = "application/json"
                    headers["Authorization"] = "Bearer $jwt"
                    return headers
                }
            }
            // The request runs asynchronously. Both listeners log and stop the queue.
            queue.add(stringReq)
        }
    }

}
