/*
 * Declares a Retrofit endpoint that sends a Pixabay image search as a GET request and parses the
 * reply into a PixabayEntity.
 */
package com.smart.television.launcher.listeners;

import com.smart.television.launcher.models.PixabayEntity;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface
{
    /**
     * The path "." keeps the request on the base URL itself. Each argument becomes one query
     * parameter, and ints and booleans are sent as text.
     */
    @GET(".")
    Call<PixabayEntity> getSearchList(@Query("key") String apiKey, @Query("q") String query,
                                      @Query("per_page") int per_page, @Query("page") int page,
                                      @Query("category") String category, @Query("orientation") String orientation,
                                      @Query("image_type") String image_type, @Query("colors") String colors,
                                      @Query("min_width") int min_width, @Query("min_height") int min_height,
                                      @Query("editors_choice") boolean editors_choice, @Query("order") String order);
}
