/*
 * Talks to the IM server through the app's shared HTTP client. A login returns a session and a
 * starting message id, and a daemon thread then polls for newer messages every second until the
 * session field changes. Logins and sends run one at a time on a single-thread executor and report
 * back on the main thread; a voice message uploads its file first and sends the returned url with
 * it. Fetched voice files are downloaded into VOICE_DIR before delivery, and each batch goes to
 * the registered chat listener or else the default listener. The session field is shared by all
 * threads, and clearing it, by logout or a 201 answer, stops polling.
 */
package com.lannezo.imlib;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.lannezo.b.log.Logger;
import com.lannezo.imlib.inf.ILoginCallback;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.imlib.inf.MsgListener;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The IM client. It signs a user in to the IM server, sends messages to class groups one after
 * another, and while signed in fetches the new messages of the user's groups every second on a
 * background thread; they reach the listener on the main thread. Voice files go up before their
 * message, and incoming ones are fetched into VOICE_DIR first.
 */
public class IMAgent {
    private static final String TAG = "IMAgent";
    /**
     * Delay between fetches, and also the wait after a failed one.
     */
    private static final long POLL_MILLIS = 1000;
    private static final String VOICE_DIR = Environment.getExternalStorageDirectory() + File.separator + "LannezoIMMsg";
    private static IMAgent agent;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps logins and sends in submission order and off the main thread, where
     * blocking HTTP calls are not allowed.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /** The IM session of the signed-in user; null while signed out. */
    private volatile String session;
    /**
     * Read on the main thread when a batch is delivered; the registered listener wins over the
     * default one.
     */
    private MsgListener listener;
    private MsgListener defaultListener;

    /** An answer of the IM server other than success, or -1 when it was not reached. */
    private static class ImException extends IOException {
        /**
         * An HTTP status, a numeric server code, or -1 for a non-numeric one.
         */
        final int code;

        ImException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized IMAgent getAgent() {
        if (agent == null) {
            agent = new IMAgent();
        }
        return agent;
    }

    public boolean isLogined() {
        return session != null;
    }

    /** The IM password of a user: SHA-256 of "user:password" in hex; the IM server checks the same. */
    public String generatePW(String user, String password) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes the UTF-8 bytes of user, a colon and password; each byte becomes two
            // lowercase hex digits, so the result is always 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java requires every platform to support SHA-256 and UTF-8, so this only wraps a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public void login(final String user, final String pw, final ILoginCallback callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject result = request("im/login", new FormBody.Builder().add("user", user).add("pw", pw).build());
                    // The session is stored before polling starts, because the poll loop runs only
                    // while its own session equals this field.
                    session = result.get("session").getAsString();
                    // Polling starts from the since value in the login result.
                    poll(session, result.get("since").getAsLong());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // codeOf gives the server or HTTP code, or -1 when the server was not
                            // reached.
                            callback.onError(codeOf(e), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** Ends the session here; fetching stops. */
    public void logout(EMCallBack callback) {
        // Only the local session is cleared and no request goes to the server; the poll thread
        // stops at its next loop check, after any fetch in flight, and the callback runs on the
        // caller's thread.
        session = null;
        callback.onSuccess();
    }

    /** The listener of the open chat; messages go to it instead of the default listener. */
    public void regMsgListener(MsgListener listener) {
        this.listener = listener;
    }

    public void unRegMsgListener() {
        listener = null;
    }

    /** Hears the messages that arrive while no listener is registered. */
    public void setDefaultListener(MsgListener listener) {
        defaultListener = listener;
    }

    public void createCustomMsg(boolean isGroup, MsgBean.Type type, String content, String to, MessageSendCallback callback) {
        createCustomMsg(isGroup, type, content, to, null, null, callback);
    }

    /** Sends to the group to (isGroup is true at every caller: only groups are known). */
    public void createCustomMsg(boolean isGroup, MsgBean.Type type, String content, String to, String classInfo,
                                String userInfo, MessageSendCallback callback) {
        send(type, content, to, classInfo, userInfo, null, callback);
    }

    public void createVoiceMsg(boolean isGroup, String path, int duration, String to, MessageSendCallback callback) {
        createVoiceMsg(isGroup, path, duration, to, null, null, callback);
    }

    /** Uploads the file at path, then sends it to the group as a voice message of duration ms. */
    public void createVoiceMsg(boolean isGroup, String path, int duration, String to, String classInfo,
                               String userInfo, MessageSendCallback callback) {
        // For a voice message the content is the duration as text, so 3500 ms becomes "3500".
        send(MsgBean.Type.Voice, String.valueOf(duration), to, classInfo, userInfo, path, callback);
    }

    private void send(final MsgBean.Type type, final String content, final String to, final String classInfo,
                      final String userInfo, final String voicePath, final MessageSendCallback callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The session is checked on the executor thread, so a send queued before
                    // logout fails here with 201, the same code as an expired session.
                    if (session == null) {
                        throw new ImException(201, "not signed in");
                    }
                    FormBody.Builder form = new FormBody.Builder().add("session", session).add("type", type.name())
                            .add("to", to).add("content", content);
                    // The upload happens first and its returned url joins the form; if the upload
                    // fails, the message is not sent and the failure is reported like any other.
                    if (voicePath != null) {
                        form.add("url", request("im/upload?session=" + session,
                                RequestBody.create(MediaType.parse("audio/wav"), new File(voicePath))).get("url").getAsString());
                    }
                    if (classInfo != null) {
                        form.add("classinfo", classInfo);
                    }
                    if (userInfo != null) {
                        form.add("userinfo", userInfo);
                    }
                    // The result of a send is not read; a 0000 code is all that counts as success.
                    request("im/send", form.build());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success();
                        }
                    });
                } catch (final IOException e) {
                    Logger.warn(TAG, "send failed: " + e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(codeOf(e));
                        }
                    });
                }
            }
        });
    }

    /** Fetches the session's new messages every POLL_MILLIS while the session lasts. */
    private void poll(final String mySession, final long since) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long last = since;
                // Each thread is tied to the session it was started with; a logout, a 201 answer
                // or a new login replacing the session ends it at the next check.
                while (mySession.equals(session)) {
                    try {
                        JsonObject result = request("im/messages", new FormBody.Builder().add("session", mySession)
                                .add("since", String.valueOf(last)).build());
                        final List<MsgBean> msgs = new ArrayList<>();
                        for (JsonElement e : result.getAsJsonArray("messages")) {
                            JsonObject m = e.getAsJsonObject();
                            // last moves to the highest id seen, so the next fetch asks only for
                            // newer messages; ids 41 and 42 make the next since 42.
                            last = Math.max(last, m.get("id").getAsLong());
                            msgs.add(toBean(m));
                        }
                        if (!msgs.isEmpty()) {
                            // Delivery runs on the main thread, where the listener fields are read
                            // when the batch arrives, not when it was fetched.
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    MsgListener target = listener != null ? listener : defaultListener;
                                    if (target != null) {
                                        target.onMessageReceived(msgs);
                                    }
                                }
                            });
                        }
                        Thread.sleep(POLL_MILLIS);
                    } catch (IOException e) {
                        Logger.warn(TAG, "fetch failed: " + e);
                        try {
                            Thread.sleep(POLL_MILLIS);
                        } catch (InterruptedException ignored) {
                            return;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "im-poll");
        // Daemon, so the poll thread does not keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** A fetched message; a voice message's file is fetched into VOICE_DIR first. */
    private MsgBean toBean(JsonObject m) throws IOException {
        String localUrl = null;
        if (m.has("url")) {
            String url = m.get("url").getAsString();
            // The local name is im_, the message id and the url's extension: id 42 with url
            // /v/a.wav gives im_42.wav in VOICE_DIR.
            File file = new File(VOICE_DIR, "im_" + m.get("id").getAsString() + url.substring(url.lastIndexOf('.')));
            file.getParentFile().mkdirs();
            // The url from the server is appended to AppConfig.SERVER as it is, unlike request,
            // which adds a slash.
            try (Response rsp = ApiClient.getClient().newCall(new Request.Builder().url(AppConfig.SERVER + url).build()).execute();
                 OutputStream out = new FileOutputStream(file)) {
                if (!rsp.isSuccessful()) {
                    throw new ImException(rsp.code(), rsp.message());
                }
                // The whole body is read into memory and written at once; both the response and
                // the file stream close afterwards.
                out.write(rsp.body().bytes());
            }
            localUrl = file.getPath();
        }
        // type, from, to, content and time are read without a presence check; absent userinfo and
        // classinfo stay null.
        MsgBean msg = new MsgBean(null, m.get("type").getAsString(), m.get("from").getAsString(),
                m.get("to").getAsString(), m.get("content").getAsString(), localUrl, text(m, "userinfo"),
                m.get("time").getAsLong(), false, true, false);
        msg.setClassInfo(text(m, "classinfo"));
        return msg;
    }

    private static String text(JsonObject m, String key) {
        return m.has(key) ? m.get(key).getAsString() : null;
    }

    private static int codeOf(IOException e) {
        // -1 covers network and other I/O failures that never got an answer.
        return e instanceof ImException ? ((ImException) e).code : -1;
    }

    /**
     * Posts to the IM server and gives the result of a successful answer; any other answer
     * throws, and 201 (no such session) also ends the session here.
     */
    private JsonObject request(String path, RequestBody body) throws IOException {
        // Every call is a POST; the form or file body decides the content type.
        Request request = new Request.Builder().url(AppConfig.SERVER + "/" + path).post(body).build();
        try (Response rsp = ApiClient.getClient().newCall(request).execute()) {
            if (!rsp.isSuccessful()) {
                throw new ImException(rsp.code(), rsp.message());
            }
            JsonObject answer = new JsonParser().parse(rsp.body().string()).getAsJsonObject();
            // The body is parsed as a JSON object with a code; 0000 means success, and then result
            // is returned.
            String code = answer.get("code").getAsString();
            if (!"0000".equals(code)) {
                if ("201".equals(code)) {
                    // 201 means the session is gone, so it is cleared here, which stops the poll
                    // thread and makes later sends fail at once.
                    session = null;
                }
                // Numeric codes are kept as numbers, so "305" becomes 305, while a non-numeric
                // code becomes -1; desc becomes the exception message.
                throw new ImException(code.matches("\\d+") ? Integer.parseInt(code) : -1, answer.get("desc").getAsString());
            }
            return answer.getAsJsonObject("result");
        }
    }
}
