package com.zenmebex.internal

// Calls a public no-argument method, both named at run time, on the given target.
object ReflectionBridge {
    @JvmStatic
    fun invokeByName(className: String?, methodName: String?, target: Any?): Any? =
        Class.forName(className!!).getMethod(methodName!!).invoke(target)
}
