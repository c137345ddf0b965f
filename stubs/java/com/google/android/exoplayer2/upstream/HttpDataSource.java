// Stand-in for ExoPlayer 2.9's HttpDataSource: an HTTP DataSource, its factories, properties and errors.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike ExoPlayer, it declares no per-request header setters.
 */
public interface HttpDataSource extends DataSource {

  interface Factory extends DataSource.Factory {
    @Override
    HttpDataSource createDataSource();

    RequestProperties getDefaultRequestProperties();
  }

  final class RequestProperties {
    private final Map<String, String> requestProperties = new HashMap<>();
    private Map<String, String> snapshot;

    public synchronized void set(String name, String value) {
      snapshot = null;
      requestProperties.put(name, value);
    }

    public synchronized void set(Map<String, String> properties) {
      snapshot = null;
      requestProperties.putAll(properties);
    }

    public synchronized Map<String, String> getSnapshot() {
      if (snapshot == null) {
        snapshot = Collections.unmodifiableMap(new HashMap<>(requestProperties));
      }
      return snapshot;
    }
  }

  abstract class BaseFactory implements Factory {
    private final RequestProperties defaultRequestProperties = new RequestProperties();

    @Override
    public final HttpDataSource createDataSource() {
      return createDataSourceInternal(defaultRequestProperties);
    }

    @Override
    public final RequestProperties getDefaultRequestProperties() {
      return defaultRequestProperties;
    }

    protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
  }

  /**
   * Gives an empty map by default, while in ExoPlayer every HttpDataSource must implement this.
   */
  default Map<String, List<String>> getResponseHeaders() {
    return Collections.emptyMap();
  }

  class HttpDataSourceException extends IOException {
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_READ = 2;

    public final int type;
    public final DataSpec dataSpec;

    public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
      super(message);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
      super(cause);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
      super(message, cause);
      this.dataSpec = dataSpec;
      this.type = type;
    }
  }

  final class InvalidResponseCodeException extends HttpDataSourceException {
    public final int responseCode;
    /**
     * headerFields is dropped here, while ExoPlayer keeps it in a public field.
     */
    public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
      super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
      this.responseCode = responseCode;
    }
  }
}
