// Stand-in for androidx.media3.transformer.ExportException of media3-transformer (not served here): why an
// export failed.
package androidx.media3.transformer;

public final class ExportException extends Exception {
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
