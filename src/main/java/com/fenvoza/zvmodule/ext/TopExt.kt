/*
 * Top-level helpers that show a toast only when there is text, and that check strings against
 * phone, email and number patterns.
 */
package com.fenvoza.zvmodule.ext

import com.hjq.toast.ToastUtils

/**
 * Des 顶层方法
 */
//吐司
fun toast(str: String?) {
    if (!str.isNullOrEmpty()) {
        ToastUtils.show(str)
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with toast(String?), since both compile to
 * a static method taking one String.
 */
@JvmName("toastThis")
fun String?.toast() = toast(this)

/**
 * 判断是否为手机号
 */
fun String.isPhone(): Boolean {
    return this.isNotEmpty() && this.length == 11 && this.isNumber() && startsWith("1")
}

/**
 * 是否是有效的邮箱地址
 */
fun String.isEmail(): Boolean {
    return "[\\w+-]+(\\.[\\w+-]+)*@\\w+((\\.|-+)\\w+)*\\.\\w{2,}".toRegex().matches(this)
}

/**
 * 判断是否为数字
 */
fun String.isNumber(): Boolean {
    return """^-?\d+(\.\d+)?$""".toRegex().matches(this)
}

/**
 * 含有C或F时去除首字符
 */
fun String.filterPrefix(): String {
    return if (contains("C") || contains("F")) substring(1) else this
}
