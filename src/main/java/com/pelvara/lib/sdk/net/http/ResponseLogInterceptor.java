/*
 * OkHttp interceptor that logs each response body under its request url without using up the body.
 * It buffers the whole body in memory, reads a copy of the buffer, and returns the original
 * response with the bytes still there for the next reader.
 */
package com.pelvara.lib.sdk.net.http;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

final class ResponseLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);

        ResponseBody body = response.body();

        BufferedSource source = body.source();
        // Long.MAX_VALUE asks for everything up to the end of the stream, so the whole body is
        // held in memory.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();


        if (null != contentType) {
            // Uses the charset named in Content-Type, or UTF-8 when none is named.
            charset = contentType.charset(Charset.forName("UTF-8"));
        }

        String url = request.url().toString();
        String result;
        // Reading a clone leaves the buffered bytes in place for whoever reads the body next.
        result = buffer.clone().readString(charset);

        // contentLength() is -1 when the length is unknown, so chunked bodies are still logged;
        // only a declared length of zero is skipped.
        if (body.contentLength() != 0) {
            // Removes every space before logging, including spaces inside JSON string values.
            PelvaraLog.info(url, "==" + result.replaceAll(" ", ""));
        }

        return response;
    }
}
