/*
 * Each public method maps to one server endpoint and passes its form fields to post as alternating
 * names and values, and post sends them on a new thread for each call. The flag and listener fixed
 * at construction tag every answer, so a screen can tell its requests apart in one callback. Any
 * exception, including the IOException that getInputStream throws for an HTTP error status, shows
 * a toast and skips the listener.
 */
package com.obrirel.pocketpro.network_calls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obrirel.pocketpro.R;

import java.io.*;
import java.net.*;

/**
 * Posts form fields to the API server off the main thread and hands the response text, tagged with
 * the flag this object was made with, to the listener on the main thread.
 */
public class AppApiCalls {

    public interface OnAPICallCompleteListener {
        void onAPICallCompleteListner(Object item, String flag, String result);
    }

    private final Context context;
    private final String flag;
    private final OnAPICallCompleteListener listener;

    public AppApiCalls(Context context, String flag, OnAPICallCompleteListener listener) {
        this.context = context;
        this.flag = flag;
        this.listener = listener;
    }

    public void registerApi(String name, String mobile, String email, String password) {
        post("register", "name", name, "mobile", mobile, "email", email, "password", password);
    }

    public void loginApi(String mobile, String password) {
        post("login", "mobile", mobile, "password", password);
    }

    public void getUserList(String cus_id) {
        post("user_list", "cus_id", cus_id);
    }

    public void getUserId(String cus_id) {
        post("user", "cus_id", cus_id);
    }

    public void checkIfSameFundTransfer(String cus_id, String user_id, String amount) {
        post("same_fund_transfer", "cus_id", cus_id, "user_id", user_id, "amount", amount);
    }

    public void fundTransferApi(String dis_id, String cus_id, String amount) {
        post("fund_transfer", "dis_id", dis_id, "cus_id", cus_id, "amount", amount);
    }

    /**
     * fields must come in name and value pairs: an odd count or a null value throws inside the
     * thread and ends in the failure toast.
     */
    private void post(String endpoint, String... fields) {
        // The endpoint is appended as it is, so base_url must already end with a slash.
        String url = context.getString(R.string.base_url) + endpoint;
        // Created on the calling thread and used from the worker thread, so the listener and the
        // toast run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < fields.length; i += 2) {
                    // Only values are encoded: the fields (mobile, 98 76, password, a&b) give
                    // mobile=98+76&password=a%26b.
                    body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                            .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // The whole body is collected as bytes and decoded once, so a UTF-8 character
                    // split across two 4 KB reads still decodes intact.
                    for (int n; (n = in.read(buffer)) > 0; ) response.write(buffer, 0, n);
                }
                String result = response.toString("UTF-8");
                main.post(() -> listener.onAPICallCompleteListner(null, flag, result));
            } catch (Exception e) {
                main.post(() -> Toast.makeText(context, "Connection failed: " + e.getMessage(),
                        Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
