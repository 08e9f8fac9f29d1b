package ai.norlafen.android.service.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds every entry of a header map to each request passing through the client. Headers the
 * request already has are kept, so a name present in both is sent twice. Entries with a null
 * name or value are skipped.
 */
public class RequestHeadersInterceptor implements Interceptor {

    /**
     * Kept by reference, so later changes to the map apply to later requests.
     */
    private final Map<String, String> headers;

    public RequestHeadersInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
