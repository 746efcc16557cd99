// Stand-in for androidx.media3.transformer.Composition of media3-transformer (not served here): what an
// export reads.
package androidx.media3.transformer;

public final class Composition {
    private Composition() {
    }
}
