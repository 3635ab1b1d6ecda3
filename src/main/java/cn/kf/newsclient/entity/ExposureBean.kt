/*
 * Immutable nine-field holder in which every field is a String, including images and joinImages.
 */
package cn.kf.newsclient.entity

data class ExposureBean(
        val original: String,
        val size: String,
        val state: String,
        val thumbnail: String,
        val title: String,
        val type: String,
        val url: String,
        val images: String,
        val joinImages: String
)
