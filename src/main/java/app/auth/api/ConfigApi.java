package app.auth.api;

import pl.obsalix.poczta.auth.api.pojo.in.SConfigData;
import pl.obsalix.poczta.auth.api.pojo.out.CConfigData;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts to the same path as AuthApi.fetchConfigCorp, but with different request and response
 * types.
 */
public interface ConfigApi {

    /**
     * Request server for config data
     * @param configData data to send to server
     * @return response wrapped in {@link ApiCall}
     */
    @POST("/config")
    Single<Response<SConfigData>> fetchConfig(@Body CConfigData configData);
}
