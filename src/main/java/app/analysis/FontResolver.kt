/*
 * Maps a font family and style name pair to an Android font resource id by looking the resource
 * name up at runtime through the resolver's context. Each listed pair picks one resource name, and
 * any other pair falls back to roboto_regular. The lookup reaches the context by casting the
 * resolver to ContextFontResolver, so only that subclass can resolve ids, and its context must be
 * set beforehand.
 */
package app.analysis

abstract class FontResolver {
    /**
     * Throws ClassCastException when the receiver is not a ContextFontResolver, and
     * NullPointerException when its context is null.
     */
    fun resolveFontResourceId(family: String, style: String): Int {
        // Matching compares an exact Pair of both strings, so "bold" or "Bold Italic" matches no
        // branch and takes the else fallback. For example, ("PT Sans", "Italic") looks up
        // pt_sans_italic, and getIdentifier returns 0 if the package has no font resource by that
        // name.
        return when (family to style) {
            "Roboto" to "Regular" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_regular", "font", context!!.packageName)
            "Roboto" to "Bold" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_medium", "font", context!!.packageName)
            "Roboto" to "Bold italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_bold_italic", "font", context!!.packageName)
            "Roboto" to "Italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_italic", "font", context!!.packageName)
            "Roboto Mono" to "Regular" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_regular", "font", context!!.packageName)
            "Roboto Mono" to "Bold" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_bold", "font", context!!.packageName)
            "Roboto Mono" to "Bold italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_bold_italic", "font", context!!.packageName)
            "Roboto Mono" to "Italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_italic", "font", context!!.packageName)
            "PT Sans" to "Bold" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_sans_bold", "font", context!!.packageName)
            "PT Sans" to "Bold italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_sans_bold_italic", "font", context!!.packageName)
            "PT Sans" to "Italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_sans_italic", "font", context!!.packageName)
            "PT Sans" to "Regular" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_sans_regular", "font", context!!.packageName)
            "PT Serif" to "Regular" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_serif_regular", "font", context!!.packageName)
            "PT Serif" to "Bold" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_serif_bold", "font", context!!.packageName)
            "PT Serif" to "Bold italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_serif_bold_italic", "font", context!!.packageName)
            "PT Serif" to "Italic" -> (this as ContextFontResolver).context!!.resources.getIdentifier("pt_serif_italic", "font", context!!.packageName)

            else -> (this as ContextFontResolver).context!!.resources.getIdentifier("roboto_regular", "font", context!!.packageName)
        }
    }
}
