/*
 * Exposes a lambda that shows the given string as a toast.
 */
package cn.kf.newsclient.module.news.vmodel

import com.fenvoza.zvmodule.ext.toast

val PayActivateCodeListAliToast = {item:String->
    toast(item)
}
