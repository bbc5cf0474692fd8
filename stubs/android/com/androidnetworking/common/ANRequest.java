/*
 * Stand-in for the Fast Android Networking library: a multipart POST sent with OkHttp; the JSON
 * answer is parsed with Gson and handed to the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final MultipartBody body;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, MultipartBody body) {
        this.url = url;
        this.body = body;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public <T> void getAsObject(final Class<T> objectClass, final ParsedRequestListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e.getMessage(), e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Progress is reported only once, after the answer arrives, as total of total. The
                // library reports progress repeatedly while the upload runs.
                final long total = body.contentLength();
                final int code = response.code();
                final String text = response.body() == null ? "" : response.body().string();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadProgressListener != null) {
                            uploadProgressListener.onProgress(total, total);
                        }
                        if (code < 200 || code >= 300) {
                            listener.onError(new ANError(text, null));
                            return;
                        }
                        T parsed;
                        try {
                            parsed = new Gson().fromJson(text, objectClass);
                        } catch (RuntimeException e) {
                            listener.onError(new ANError(e.getMessage(), e));
                            return;
                        }
                        listener.onResponse(parsed);
                    }
                });
            }
        });
    }

    public static class MultiPartBuilder {

        private final String url;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, value);
            return this;
        }

        /**
         * The priority is ignored in this stub; the library uses it to order queued requests.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.build());
        }
    }
}
