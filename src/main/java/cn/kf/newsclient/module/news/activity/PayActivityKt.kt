/*
 * Pay type codes carried in PayActivity's Intent, with "0" as the default.
 */
@file:JvmName("PayActivityKt")

package cn.kf.newsclient.module.news.activity

const val PAY_TYPE_DEFAULT = "0"

const val PAY_TYPE_ACTIVE_CODE = "1"
