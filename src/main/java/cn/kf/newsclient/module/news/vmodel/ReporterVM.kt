/*
 * Declares ReporterVM as a ZViewModel subclass with no members of its own.
 */
package cn.kf.newsclient.module.news.vmodel

import com.fenvoza.zvmodule.net.base.ZViewModel

class ReporterVM : ZViewModel(){

}
