// Stand-in for firebase-functions' FirebaseFunctions: calls callables over their HTTP protocol with
// OkHttp, at the emulator that useEmulator sets or else at the production address.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.functions.FirebaseFunctionsException.Code;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends each call as one OkHttp POST, to the emulator origin once useEmulator has set one or else
 * to the production address of the default app's project, and completes the caller's task on the
 * main looper.
 */
public class FirebaseFunctions {
    private static final String REGION = "us-central1";
    private static FirebaseFunctions instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile String emulatorOrigin;

    @NonNull
    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    /** Sends later calls to the Functions emulator at host and port. */
    public void useEmulator(@NonNull String host, int port) {
        emulatorOrigin = "http://" + host + ":" + port;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(this, name, 70, TimeUnit.SECONDS);
    }

    /**
     * Posts {"data": data} to the callable on OkHttp's thread and completes the task on the main
     * looper with the reply's result, or with a FirebaseFunctionsException.
     */
    Task<HttpsCallableResult> call(String name, @Nullable Object data, long timeout, TimeUnit unit) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        JSONObject body = new JSONObject();
        try {
            // Here a Long goes out as a plain JSON number, whereas the Firebase SDK's serializer
            // wraps each Long in an object tagged with the protobuf Int64Value type.
            body.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot encode the data of " + name, e);
        }
        String origin = emulatorOrigin;
        String url = origin != null
                ? origin + "/" + projectId() + "/" + REGION + "/" + name
                : "https://" + REGION + "-" + projectId() + ".cloudfunctions.net/" + name;
        // Unlike the Firebase SDK, which adds the signed-in user's ID token and its other Firebase
        // headers, this stub sends nothing beyond the JSON body and its content type.
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString()))
                .build();
        OkHttpClient callClient = client.newBuilder().callTimeout(timeout, unit).readTimeout(timeout, unit).build();
        callClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Code code = e instanceof InterruptedIOException ? Code.DEADLINE_EXCEEDED : Code.INTERNAL;
                fail(source, new FirebaseFunctionsException(code.name(), code, null, e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody responseBody = response.body()) {
                    HttpsCallableResult result = new HttpsCallableResult(readReply(response.code(), responseBody.string()));
                    mainHandler.post(() -> source.setResult(result));
                } catch (FirebaseFunctionsException e) {
                    fail(source, e);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
        return source.getTask();
    }

    private void fail(TaskCompletionSource<HttpsCallableResult> source, FirebaseFunctionsException e) {
        mainHandler.post(() -> source.setException(e));
    }

    /** The default app's project id, or an empty one when no app is initialized. */
    private static String projectId() {
        try {
            String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
            return projectId == null ? "" : projectId;
        } catch (IllegalStateException e) {
            return "";
        }
    }

    /**
     * Reads a callable's reply: the value of its data (or result) field, or the error that its
     * error field or HTTP status names.
     */
    private static Object readReply(int status, String text) throws FirebaseFunctionsException {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = null;
        }
        Code code = Code.fromHttpStatus(status);
        JSONObject error = json == null ? null : json.optJSONObject("error");
        if (error != null) {
            try {
                code = Code.valueOf(error.optString("status", code.name()));
            } catch (IllegalArgumentException e) {
                code = Code.INTERNAL;
            }
            String message = error.optString("message");
            throw new FirebaseFunctionsException(message.isEmpty() ? code.name() : message, code,
                    decode(error.opt("details")), null);
        }
        if (code != Code.OK) {
            throw new FirebaseFunctionsException(code.name(), code, null, null);
        }
        if (json == null) {
            throw new FirebaseFunctionsException("Response is not valid JSON object.", Code.INTERNAL, null, null);
        }
        Object value = json.opt("data");
        if (value == null) {
            value = json.opt("result");
        }
        if (value == null) {
            throw new FirebaseFunctionsException("Response is missing data field.", Code.INTERNAL, null, null);
        }
        return decode(value);
    }

    /** Objects become Maps, arrays Lists, JSON null null; strings, numbers and booleans stay. */
    @Nullable
    private static Object decode(@Nullable Object json) {
        // Objects tagged with the protobuf Int64Value or UInt64Value type stay Maps in this stub,
        // where the Firebase SDK's serializer turns them back into Long values.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
