/*
 * Keeps one shared Volley request queue for the whole process and adds requests to it with a debug
 * log line. The first getInstance call also installs a process-wide CookieManager that accepts all
 * cookies, so cookies such as session cookies set by the server are kept and sent back on later
 * requests. The context passed on later calls is ignored.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class RequestSingleton {
    private RequestQueue mQueue;
    private static RequestSingleton instance = null;

    private RequestSingleton(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    public static RequestSingleton getInstance(Context context) {
        if (instance == null) {
            //cita na koje treba da se prijavim na osnovu host, port, path of cookie
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            instance = new RequestSingleton(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request request) {
        Log.d("REQUEST",request.toString());
        mQueue.add(request);
    }

}
