/*
 * Reads the first type argument of the object's direct generic superclass; a superclass without
 * type arguments throws ClassCastException.
 */
package com.fenvoza.zvmodule.net.ext

import java.lang.reflect.ParameterizedType

/**
 * 取子类声明的第一个泛型参数（ViewModel 类型）
 */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): Class<VM> {
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
}
