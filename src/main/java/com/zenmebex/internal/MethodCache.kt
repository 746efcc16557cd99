package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.ReflectiveCallException
import java.lang.reflect.AccessibleObject
import java.util.concurrent.ConcurrentHashMap

// The reflective member cache that the hidden-string decoders call: `lookup(id) ?: resolve(...)`.
// The class that `resolve` would open is named by an offset into a hidden class table that this
// build does not hold, so it cannot be located; the lookup fails with the project's exception.
object MethodCache {
    private val members = ConcurrentHashMap<Int, Any>()

    @JvmStatic
    fun lookup(id: Int): Any? = members[id]

    @JvmStatic
    fun resolve(
        classOffset: Int,
        classKey: Char,
        classLength: Int,
        memberId: Int,
        flag: Boolean,
        name: String?,
        parameterTypes: Array<out Class<*>?>?,
    ): Any {
        val owner = locate(classOffset, classKey, classLength, "member $memberId")
        val member: AccessibleObject = when {
            name == null -> owner.getDeclaredConstructor(*parameterTypes.orEmpty())
            parameterTypes == null -> owner.getDeclaredField(name)
            else -> owner.getDeclaredMethod(name, *parameterTypes)
        }
        member.isAccessible = true
        members[memberId] = member
        return member
    }

    @JvmStatic
    fun resolveClass(classOffset: Int, classKey: Char, classLength: Int): Class<*> =
        locate(classOffset, classKey, classLength, "class")

    private fun locate(classOffset: Int, classKey: Char, classLength: Int, what: String): Class<*> =
        throw ReflectiveCallException(
            "hidden $what (class $classOffset/${classKey.code}/$classLength): the class table is not in this build"
        )
}
