/*
 * Checks that ThrowableProcessor.changeMessage rewrites an exception's message to carry the URL of
 * the Retrofit call it came from. The call is built from a one-endpoint interface but is never
 * executed, so only its request URL is used.
 */
package cn.ralneza.jaltetro.android.base.network.retrofit.adapter.rxjava2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ThrowableProcessorTest {
    interface Api {
        @GET("x")
        Call<ResponseBody> x();
    }

    @Test
    public void messageGetsTheUrl() {
        Call<ResponseBody> call = new Retrofit.Builder().baseUrl("https://api.service.example/").build().create(Api.class).x();
        IOException timeout = new IOException("read timed out");
        ThrowableProcessor.changeMessage(timeout, call);
        // The full URL is the base URL joined with the @GET path "x". It is added after the
        // original text, separated by " | url:".
        assertEquals("read timed out | url:https://api.service.example/x", timeout.getMessage());
    }
}
