/*
 * Only request bodies are tracked here, with listeners called whenever the whole percent changes,
 * whereas ProgressManager also tracks response bodies and calls listeners on a refresh interval.
 */
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Replacement for ProgressManager (not served). with() adds an interceptor that wraps the body of each request whose
 * URL has listeners in a counting body; listeners hear of its progress on the main thread, and of a failed write.
 */
public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private final Map<String, List<ProgressListener>> requestListeners = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request request = chain.request();
            List<ProgressListener> listeners = requestListeners.get(request.url().toString());
            if (listeners == null || request.body() == null) {
                return chain.proceed(request);
            }
            RequestBody body = new CountingBody(request.body(), listeners);
            return chain.proceed(request.newBuilder().method(request.method(), body).build());
        });
    }

    public void addRequestListener(String url, ProgressListener listener) {
        requestListeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final List<ProgressListener> listeners;

        CountingBody(RequestBody delegate, List<ProgressListener> listeners) {
            this.delegate = delegate;
            this.listeners = listeners;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            ProgressInfo info = new ProgressInfo(nextId.incrementAndGet(), contentLength());
            Handler mainHandler = new Handler(Looper.getMainLooper());
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    try {
                        super.write(source, byteCount);
                    } catch (IOException e) {
                        for (ProgressListener listener : listeners) {
                            mainHandler.post(() -> listener.onError(info.getId(), e));
                        }
                        throw e;
                    }
                    written += byteCount;
                    info.setCurrentBytes(written);
                    //百分比变了才通知,免得每块数据都发一次
                    int percent = info.getPercent();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        for (ProgressListener listener : listeners) {
                            mainHandler.post(() -> listener.onProgress(info));
                        }
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
