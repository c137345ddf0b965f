/*
 * Supplies ExoPlayer with HTTP data sources that fetch through one shared OkHttpClient. The
 * constructor stores the given properties as the base factory's defaults, and
 * createDataSourceInternal hands them to each new source. In open, a source sends those
 * properties, the user agent, and when needed a Range header and an identity encoding. A source is
 * used as open, then read until end of input, then close, and it reports initializing, start, each
 * transfer and end to the optional listener. Error responses are closed and thrown, and
 * credit-related codes are posted to the handler first.
 */
package com.syvetor.mizplayer.player.ext;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP data sources over OkHttp. A refusal of the box for credit reasons (401, 403, 423, 509) is
 * also handed to the given handler with the "status" and "credit" the player's dialogs read.
 */
public class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener listener;
    private final Handler handler;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener listener, Handler handler,
                                   HttpDataSource.RequestProperties defaultRequestProperties) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
        this.handler = handler;
        // Fills the base factory's defaults, which BaseFactory passes to createDataSourceInternal
        // for each source it creates.
        getDefaultRequestProperties().set(defaultRequestProperties.getSnapshot());
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(defaultRequestProperties);
    }

    /**
     * Inner class, so each source uses the factory's client, user agent, listener and handler
     * directly. Its own fields hold the state of one open request at a time.
     */
    private class OkHttpDataSource implements HttpDataSource {
        private final RequestProperties requestProperties;
        private DataSpec dataSpec;
        private Response response;
        private InputStream stream;
        private long bytesToRead;
        private long bytesRead;

        OkHttpDataSource(RequestProperties requestProperties) {
            this.requestProperties = requestProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            // The request properties go in first, so the User-Agent set next replaces any
            // User-Agent among them, since header overwrites a header of the same name.
            for (Map.Entry<String, String> property : requestProperties.getSnapshot().entrySet()) {
                builder.header(property.getKey(), property.getValue());
            }
            builder.header("User-Agent", userAgent);
            // A Range header is sent only for a partial request. Example: position 1000 with
            // length 500 gives bytes=1000-1499, and position 1000 with an unknown length gives the
            // open-ended bytes=1000-.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                builder.header("Range", range);
            }
            // Setting Accept-Encoding explicitly also stops OkHttp from asking for gzip on its
            // own, so the bytes read match the stored resource and its offsets.
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
                builder.header("Accept-Encoding", "identity");
            }
            if (listener != null) {
                listener.onTransferInitializing(this, dataSpec, true);
            }
            try {
                // Runs synchronously on the caller's thread. A connection failure becomes an
                // open-type HttpDataSourceException, which the player can tell apart from a read
                // error.
                response = client.newCall(builder.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            int code = response.code();
            // The headers are copied before the response is closed. reportRefusal must run before
            // response is nulled, because it reads the status and credit headers from it.
            if (!response.isSuccessful()) {
                Map<String, List<String>> headers = response.headers().toMultimap();
                reportRefusal(code);
                response.close();
                response = null;
                throw new InvalidResponseCodeException(code, headers, dataSpec);
            }
            stream = response.body().byteStream();
            long contentLength = response.body().contentLength();
            // A requested length wins. Otherwise the body's length is used, and -1, meaning
            // unknown, becomes C.LENGTH_UNSET so that read never caps the stream.
            bytesToRead = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength != -1 ? contentLength : C.LENGTH_UNSET;
            if (listener != null) {
                listener.onTransferStart(this, dataSpec, true);
            }
            return bytesToRead;
        }

        private void reportRefusal(int code) {
            if (handler == null || (code != 401 && code != 403 && code != 423 && code != 509)) {
                return;
            }
            Bundle bundle = new Bundle();
            // The response's own status header takes precedence over the HTTP code. A 403 without
            // that header is reported as "403". Credit is put as null when its header is absent.
            bundle.putString("status", response.header("status") != null ? response.header("status") : String.valueOf(code));
            bundle.putString("credit", response.header("credit"));
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            // When the length is known, each read is capped to what remains. Example: 1000 bytes
            // expected and 900 already read means a request for 4096 reads at most 100. Once all
            // 1000 are read, end of input is returned without touching the stream.
            if (bytesToRead != C.LENGTH_UNSET) {
                if (bytesRead >= bytesToRead) {
                    return C.RESULT_END_OF_INPUT;
                }
                readLength = (int) Math.min(readLength, bytesToRead - bytesRead);
            }
            int read;
            try {
                read = stream.read(buffer, offset, readLength);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            // End of the stream becomes ExoPlayer's end-of-input result. The counter and the
            // listener only ever see bytes actually read.
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            if (listener != null) {
                listener.onBytesTransferred(this, dataSpec, true, read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            // Gives the URL of the request that produced the response, which can differ from the
            // DataSpec's after OkHttp follows redirects. It is null while no response is open.
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public void close() {
            // The guard makes a second close, or a close after a failed open, do nothing, so the
            // listener gets onTransferEnd at most once per successful open.
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                if (listener != null) {
                    listener.onTransferEnd(this, dataSpec, true);
                }
            }
        }
    }
}
