package cn.kf.newsclient.module.news.adapter

// Marker in a link whose target requires a logged-in user
const val NEED_LOGIN:String = "needLogin"
