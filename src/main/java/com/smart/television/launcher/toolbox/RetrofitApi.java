package com.smart.television.launcher.toolbox;

import com.smart.television.launcher.listeners.ApiInterface;

import oa.Retrofit;

import pa.a_2;

import qa.k_2;

/**
 * Base URL must end in '/', which Retrofit requires.
 */
public class RetrofitApi {
    public static String URL = "https://pixabay.com/api/";

    /**
     * Builds a new Retrofit client on every call.
     */
    public static ApiInterface getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .a(k_2.f())
                .a(a_2.f())
                .d();

        return retrofit.create(ApiInterface.class);
    }
}
