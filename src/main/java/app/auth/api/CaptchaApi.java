package app.auth.api;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The wire names differ from the Java names. seed is sent as ctime and cacheBuster as "_". Every
 * call sends all four query parameters.
 */
public interface CaptchaApi {
    /**
     * Requests captcha data
     * @param type captcha type
     * @param seed value sent as the "ctime" parameter
     * @param callback callback name
     * @param cacheBuster value sent as the "_" parameter
     * @return response wrapped in {@link ApiCall}
     */
    @GET("/captcha/getEnigmaJS?")
    Single<Response<String>> fetchCaptchaScript(
            @Query("type") int type,
            @Query("ctime") int seed,
            @Query("callback") String callback,
            @Query("_") long cacheBuster);
}
