/*
 * Sends JSON requests through a single lazily created Volley RequestQueue. requestJSONObject1
 * builds a JsonRequest in three stages: the params map becomes the body for POST only, auth and
 * app-info headers are added on each send, and the raw response is parsed into a JSONObject.
 * Results go to the IData passed into that call. setData writes a static field, so the value it
 * stores is shared by every instance.
 */
package com.sylefen.manager.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.sylefen.global.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络访问工具类
 */
public class VolleyUtil
{

    public static final int SUCCESS = 1000;

    public static final int FAIL = 1001;

    public static final int NO_DATA = 1002;

    public static final int NO_NET = 1003;

    private static IData mData;

    /**
     * An instance method that assigns a static field, so the last call from any instance wins.
     */
    public void setData(IData data)
    {
        mData = data;
    }

    /**
     * Receives a parsed JSONObject on success, or the VolleyError's toString on any network, HTTP
     * or parse failure.
     */
    public interface IData
    {
        public void success(JSONObject response);

        public void fail(String response);
    }

    private static RequestQueue sRequestQueue;

    /**
     * Being synchronized ensures that concurrent first calls create only one queue. Using the
     * application context keeps the queue from holding on to the calling Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context)
    {
        if (sRequestQueue == null)
        {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Uses one shared RequestQueue for all calls. The type parameter T is not used.
     */
    public static <T> void requestJSONObject1(Context context, final String url,
                                             final HashMap<String, String> params, int requestMethod, final IData data)
    {
        RequestQueue requestQueue = getRequestQueue(context);
        JSONObject jsonRequest = null;
        // For every method other than POST, the body stays null and params are not appended to the
        // URL, so they are not sent at all.
        if (requestMethod == Request.Method.POST)
        {
            jsonRequest = new JSONObject(params);
            System.out.println("params = " + jsonRequest.toString());
        }
        JsonRequest<JSONObject> jsonJsonRequest = new JsonRequest<JSONObject>(
                requestMethod, url, jsonRequest == null ? null : jsonRequest
                .toString(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                System.out.println("response = " + response.toString());
                // Volley delivers responses on the main thread by default, so IData callbacks may
                // touch views directly.
                data.success(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println("error.getMessage() = " + error.getMessage());
                // The IData receives error.toString(), which includes the error class name, rather
                // than only the message.
                data.fail(error.toString());
            }
        })
        {
            // Runs on a Volley worker thread. The body is decoded with the charset from the
            // response headers, and anything that is not a single JSON object (an array, empty
            // text) becomes a ParseError and reaches onErrorResponse.
            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response)
            {
                Response response1;
                try
                {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject json = new JSONObject(jsonString);
                    // The cache entry comes from the response's cache headers, so the shared queue
                    // may serve later identical requests from its cache.
                    response1 = Response.success(json,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    response1 = Response.error(new ParseError(e));
                }
                return response1;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // getHeaders is called for each request when it is sent, so the token and app info
                // reflect their values at send time rather than at enqueue time.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("X-Auth-Token", UserInfo.getEncode());
                headers.put("Scho-App-Info", AppUtil.getAppInfo());
                return headers;
            }
        };
        // Enqueues and returns at once; the result arrives later through the listeners above.
        requestQueue.add(jsonJsonRequest);
    }

}
