package cn.kf.newsclient.module.policy.activity

import com.luck.picture.lib.PictureSelectionModel

/**
 * 可选图片的最大文件大小（MB）。所用的 PictureSelector 版本没有 maxFileSize，由 queryMaxFileSize 完成
 */
fun PictureSelectionModel.maxFileSize(maxMb: Int): PictureSelectionModel = queryMaxFileSize(maxMb.toFloat())
