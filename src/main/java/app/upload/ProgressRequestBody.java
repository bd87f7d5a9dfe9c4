package app.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 监听上传进度封装的RequestBody
 */
public class ProgressRequestBody extends RequestBody {
    /**
     * 实际写入数据的源RequestBody
     */
    private final RequestBody delegate;
    /**
     * 进度监听
     */
    private final ProgressListener listener;

    public File getFile() {
        return file;
    }

    private final File file;

    /**
     * 缓冲区
     */
    private BufferedSink sink;

    /**
     * @param delegate 实际写入数据的源RequestBody
     * @param listener 上传进度监听
     * @param file     文件
     */
    public ProgressRequestBody(RequestBody delegate, ProgressListener listener, File file) {
        this.delegate = delegate;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    /**
     * The wrapping sink is made anew for each call, so a second call, as on a retry or redirect,
     * writes to the sink it is given and counts its bytes from zero.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        this.sink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(this.sink);
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {
        // Counts bytes as they pass to the underlying sink and reports them with the total.
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is looked up on the first write only; when the delegate reports -1 or
                // 0 the file size is used instead.
                if(totalLength<=0) {
                    totalLength = contentLength();
                    if (totalLength<=0){
                        totalLength=getFile().length();
                    }
                }
                bytesWritten += byteCount;
                if (listener != null) {
                    // Reported after each write, so for example 8192 of 20000 bytes arrives before
                    // the next chunk is written.
                    listener.onProgress(bytesWritten, totalLength, getFile());
                }
            }
        };
    }

}
