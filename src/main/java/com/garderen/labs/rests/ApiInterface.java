package com.garderen.labs.rests;

import com.garderen.labs.callbacks.CallbackConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET
    Call<CallbackConfig> getJsonUrl(@Url String url);

    /** Direct download of a Drive file by its id. */
    @GET("uc?export=download")
    Call<CallbackConfig> getDriveJsonFileId(@Query("id") String id);

}
