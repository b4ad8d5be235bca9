package app.auth.api;

import pl.obsalix.poczta.auth.api.pojo.SConfigDataCorp;
import pl.obsalix.poczta.auth.api.pojo.STokenDataCorp;
import pl.obsalix.poczta.auth.api.pojo.out.CAuthDataCorp;
import pl.obsalix.poczta.auth.api.pojo.out.CConfigDataCorp;
import pl.obsalix.poczta.auth.api.pojo.out.CRefreshDataCorp;
import pl.obsalix.poczta.auth.api.pojo.out.CTokenDataCorp;

import reactive.ApiCall;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation from these annotations. requestToken and refreshToken share
 * the /token path, and the requests differ only in the body type sent. authenticate reads its body
 * as Object, so no typed fields come back. fetchConfigCorp shares /config with ConfigApi.
 */
public interface AuthApi {
    /**
     * Request server to do user authentication.
     * @param authData data to send to server
     * @return response wrapped in {@link ApiCall}
     */
    @POST("/auth")
    ApiCall<Response<Object>> authenticate(@Body CAuthDataCorp authData);

    /**
     * Request server for authentication tokens
     * @param tokenData data to send to server
     * @return response wrapped in {@link ApiCall}
     */
    @POST("/token")
    ApiCall<Response<STokenDataCorp>> requestToken(@Body CTokenDataCorp tokenData);

    /**
     * Request server for authentication tokens based on refresh token
     * @param refreshData data to send to server
     * @return response wrapped in {@link ApiCall}
     */
    @POST("/token")
    ApiCall<Response<STokenDataCorp>> refreshToken(@Body CRefreshDataCorp refreshData);

    /**
     * Request server for configuration data
     * @param configData data to send to server
     * @return response wrapped in {@link ApiCall}
     */
    @POST("/config")
    ApiCall<Response<SConfigDataCorp>> fetchConfigCorp(@Body CConfigDataCorp configData);
}
