/*
 * Builds a fresh Retrofit client on each call and returns its ApiInterface implementation. The
 * scalars converter is registered first, so plain String bodies are read as text, and Gson handles
 * the other types.
 */
package com.smart.television.launcher.toolbox;

import com.smart.television.launcher.listeners.ApiInterface;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitApi {
    /**
     * Public and mutable: a change affects only clients built afterwards, and Retrofit requires
     * the base URL to end with "/".
     */
    public static String URL = "https://pixabay.com/api/";

    public static ApiInterface getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiInterface.class);
    }
}
