// Stand-in for androidx.media3.transformer.ExportResult of media3-transformer (not served here): what an
// export reports at its end.
package androidx.media3.transformer;

public final class ExportResult {
    ExportResult() {
    }
}
