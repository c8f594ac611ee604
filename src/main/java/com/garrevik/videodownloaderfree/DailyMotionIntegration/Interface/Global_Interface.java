/*
 * Retrofit turns each method into an HTTP call relative to its base URL, except getLinks, whose
 * @Url overrides it. The video calls parse into Feed; limit and fields bound the size and content
 * of each result.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Interface;

import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Feed;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo.GetDownloadLinks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The Dailymotion API's video searches, and the download-link service, whose whole URL is passed in.
 */
public interface Global_Interface {

    /**
     * DailymotionTest expects limit 100 and fields "thumbnail_360_url,id,title", the fields Users
     * holds.
     */
    @GET("videos")
    Call<Feed> searchVideo(@Query("search") String query, @Query("limit") int limit, @Query("fields") String fields);

    @GET("videos")
    Call<Feed> alllist();

    /**
     * Retrofit URL-encodes id into the path.
     */
    @GET("video/{id}/related")
    Call<Feed> searchRelated(@Path("id") String id, @Query("limit") int limit, @Query("fields") String fields);

    @GET
    Call<GetDownloadLinks> getLinks(@Url String url);
}
