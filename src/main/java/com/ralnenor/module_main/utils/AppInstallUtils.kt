/*
 * Checks by package name, through the Context's PackageManager, whether particular apps are
 * installed. Two ways are used: scanning the list of all installed packages for an exact name
 * match, or looking up one package directly and treating NameNotFoundException as not installed.
 * No state is kept, and every call queries the PackageManager again.
 */
package com.ralnenor.module_main.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 进行安装相关App的判断
 */
object AppInstallUtils {
    const val QQ_PACKAGE_NAME = "com.tencent.mobileqq"
    const val ZFB_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    const val MAP_TENGXUN = "com.tencent.map"
    const val MAP_GAODE = "com.autonavi.minimap"
    const val MAP_BAIDU = "com.baidu.BaiduMap"

    /**
     * 判断是否安装QQ
     */
    fun isQQClientAvailable(context: Context): Boolean {
        // 获取所有已安装程序的包信息
        val packageInfos = context.packageManager.getInstalledPackages(0)
        // Linear scan over all installed packages that returns at the first exact match. It
        // returns false when nothing matches or the list is empty.
        for (i in packageInfos.indices) {
            if (packageInfos[i].packageName == QQ_PACKAGE_NAME) {
                return true
            }
        }
        return false
    }

    /**
     * 判断是否安装支付宝
     */
    fun isZFBClientAvailable(context: Context): Boolean {
        // 获取所有已安装程序的包信息
        val packageInfos = context.packageManager.getInstalledPackages(0)
        // Same scan as isQQClientAvailable but for ZFB_PACKAGE_NAME, while isAlipayInstalled
        // checks the same package by a direct lookup.
        for (i in packageInfos.indices) {
            if (packageInfos[i].packageName == ZFB_PACKAGE_NAME) {
                return true
            }
        }
        return false
    }

    /**
     * 是否安装支付宝
     */
    fun isAlipayInstalled(context: Context): Boolean {
        // 获取packagemanager
        val packageManager = context.packageManager
        // 查不到应用信息即未安装
        return try {
            // Only whether this call throws matters; the returned ApplicationInfo is discarded.
            packageManager.getApplicationInfo(ZFB_PACKAGE_NAME, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 检测腾讯地图是否存在
     */
    fun isTencentMapInstalled(context: Context): Boolean {
        try {
            // Any exception other than NameNotFoundException propagates to the caller.
            context.packageManager.getPackageInfo(MAP_TENGXUN, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * 检测高德地图是否存在
     */
    fun isGaoDeMapInstalled(context: Context): Boolean {
        try {
            context.packageManager.getPackageInfo(MAP_GAODE, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    //百度地图
    fun isBaiDuMapInstalled(context: Context): Boolean {
        try {
            context.packageManager.getPackageInfo(MAP_BAIDU, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

}
