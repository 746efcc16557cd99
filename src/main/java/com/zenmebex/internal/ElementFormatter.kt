/*
 * Singleton function object that renders a stack frame as its class and method name.
 */
package com.zenmebex.internal

internal object ElementFormatter : Function1<StackTraceElement, CharSequence> {

    /**
     * A frame for method bar in class Foo yields "Foo.bar" plus a newline.
     */
    private fun formatElement(element: StackTraceElement): CharSequence =
        "${element.className}.${element.methodName}\n"

    override fun invoke(element: StackTraceElement): CharSequence = formatElement(element)
}
