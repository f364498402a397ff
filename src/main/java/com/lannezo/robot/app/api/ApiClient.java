/*
 * Every backend call is sent as a form POST over one lazily built OkHttp client, carrying the
 * saved token as a header. Calls run asynchronously. The JSON body is parsed on OkHttp's worker
 * thread into Response<T>, and only the finished object is posted to the main thread. An
 * interceptor rewrites the scheme, host and port of each request from AppConfig.SERVER, so
 * changing that value takes effect on the next call without rebuilding the client.
 */
package com.lannezo.robot.app.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.config.AppConfig;
import com.lannezo.robot.phone.facade.ServiceLocator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP client of the app. Every request goes to AppConfig.SERVER, whatever host its URL
 * names; the path and query stay.
 */
public class ApiClient {
    /**
     * Carries each callback onto the main thread, so callers may touch views from them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static OkHttpClient client;

    /**
     * Synchronized so two first calls from different threads cannot build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // Read on every request, not once, so the current AppConfig.SERVER always
                    // wins. HttpUrl.get throws IllegalArgumentException if that value is not a
                    // valid http or https URL.
                    HttpUrl server = HttpUrl.get(AppConfig.SERVER);
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            }).build();
        }
        return client;
    }

    /** The form of a call from name, value pairs. */
    public static Map<String, Object> params(Object... pairs) {
        // Keys must be Strings at even positions and the count must be even. An odd count throws
        // ArrayIndexOutOfBoundsException, for example params("a", 1, "b") fails at i = 2. A
        // repeated key keeps its last value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Posts the params as a form to the action's path. Every answer the server gives reaches
     * callback.taskOk(action, Response) on the main thread, a failed one too (its code says so);
     * a network or parse failure reaches taskFail(action, http code or -1, message).
     */
    public static void post(final ApiAction action, Map<String, ?> params, Type resultType,
                            final ServiceLocator.SimpleTaskCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null values are left out of the form, not sent as "null". Callers rely on this
                // to make fields optional, such as a missing trackid.
                if (e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        String token = ServiceLocator.getPreferences().getToken();
        Request request = new Request.Builder().url(AppConfig.SERVER + "/" + action.getAction())
                .header("token", token == null ? "" : token).post(form.build()).build();
        // With a null resultType the payload is parsed as Object, giving Gson's generic maps and
        // lists. That suits calls that only check the code.
        final Type type = TypeToken.getParameterized(Response.class,
                resultType == null ? Object.class : resultType).getType();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rsp) {
                try {
                    // A non-2xx status goes to taskFail with the HTTP code, for example 500. A 2xx
                    // answer always goes to taskOk, even when its code is not "0000".
                    if (!rsp.isSuccessful()) {
                        fail(rsp.code(), rsp.message());
                        return;
                    }
                    // A parse error is caught below and reported as -1 with the exception's
                    // message.
                    final Object result = GSON.fromJson(rsp.body().string(), type);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.taskOk(action.getAction(), result);
                        }
                    });
                } catch (Exception e) {
                    fail(-1, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for a non-2xx status.
                    rsp.close();
                }
            }

            private void fail(final int code, final String message) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.taskFail(action.getAction(), code, message);
                    }
                });
            }
        });
    }
}
