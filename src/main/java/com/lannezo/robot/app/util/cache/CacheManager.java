/*
 * Sends a local file to the backend's upload action as a raw octet-stream body and reports the
 * stored file's key and URL. newUpload gives a fresh Upload, whose chained setters fill in the
 * file and its query parameters; start() then posts it on ApiClient's shared OkHttp client. OkHttp
 * answers on its own threads, so every outcome, success or failure, is posted to the main thread
 * through the shared MAIN handler before the listener hears it.
 */
package com.lannezo.robot.app.util.cache;

import android.os.Handler;
import android.os.Looper;

import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.config.AppConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads files to the backend, which keeps them and answers the URL it serves them at.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * One handler on the main looper, shared by every Upload for delivering results.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call makes a new Upload, so separate uploads share no fields.
     */
    public Upload newUpload() {
        return new Upload();
    }

    /** Hears the outcome of an upload, on the main thread. */
    public interface UploadListener {
        void uploadFailed(String msg);

        void uploadSuccess(String key, String url, JSONObject response);
    }

    /** One upload: the file, whose it is and what the backend files it under. */
    public static class Upload {
        /**
         * Must be set before start(), which wraps it in a File for the body.
         */
        private String filePath;
        /**
         * Optional, like the three Strings after it: a null value leaves its query parameter out.
         */
        private Integer userId;
        private String fileType;
        private String category;
        private String platform;
        private UploadListener listener;

        public Upload setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Upload setUserId(Integer userId) {
            this.userId = userId;
            return this;
        }

        public Upload setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Upload setCategory(String category) {
            this.category = category;
            return this;
        }

        public Upload setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Upload setListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Posts the file's bytes, with the user id, type, category and platform as query
         * parameters; the answer's result carries the key and URL of the stored file.
         */
        public void start() {
            // Built from AppConfig.SERVER and the action name rather than through ApiClient.post,
            // since the body is the file itself and not form fields.
            HttpUrl.Builder url = HttpUrl.get(AppConfig.SERVER + "/" + ApiAction.UPLOAD.getAction()).newBuilder();
            // Flat name/value pairs read two at a time below; userId becomes a string here so the
            // loop can treat every value alike.
            String[] params = {"userid", userId == null ? null : String.valueOf(userId),
                    "filetype", fileType, "category", category, "platform", platform};
            // Steps by two over the pairs and skips a null value. For example, with userId 7 and
            // category "head" set and the rest null, the query is ?userid=7&category=head.
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.addQueryParameter(params[i], params[i + 1]);
                }
            }
            // OkHttp reads the file when it writes the request, so the file must still exist until
            // the call is sent.
            RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), new File(filePath));
            Request request = new Request.Builder().url(url.build()).post(body).build();
            ApiClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed(e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response rsp) {
                    try {
                        // An HTTP error is reported as code and reason, e.g. "500 Internal Server
                        // Error", without reading the body.
                        if (!rsp.isSuccessful()) {
                            failed(rsp.code() + " " + rsp.message());
                            return;
                        }
                        final JSONObject json = new JSONObject(rsp.body().string());
                        // The backend's own code decides success: only "0000" counts. Any other
                        // code, or a missing one (read as ""), reports the backend's desc.
                        if (!"0000".equals(json.optString("code"))) {
                            failed(json.optString("desc"));
                            return;
                        }
                        // getJSONObject throws when result is missing or not an object, and the
                        // catch turns that into uploadFailed with the exception's message.
                        final JSONObject result = json.getJSONObject("result");
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                // key and url become empty strings when absent; the whole answer
                                // is passed on too.
                                listener.uploadSuccess(result.optString("key"), result.optString("url"), json);
                            }
                        });
                    } catch (Exception e) {
                        // Catches unreadable bodies and bad JSON alike, so the listener hears
                        // exactly one outcome.
                        failed(e.getMessage());
                    } finally {
                        // Runs on every path, the early returns included, so the response is
                        // always closed.
                        rsp.close();
                    }
                }
            });
        }

        /**
         * Moves the failure to the main thread; msg may be null when the exception had no message.
         */
        private void failed(final String msg) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadFailed(msg);
                }
            });
        }
    }
}
