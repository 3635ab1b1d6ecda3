/*
 * Holds the REPORTER suffix used to build per-user reporter keys.
 */
@file:JvmName("SPUtilsKt")

package cn.kf.newsclient.util

const val REPORTER = "kf_reporter"
