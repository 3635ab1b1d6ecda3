/*
 * Immutable holder of eight values; position nests lists of Double, and no inner list length is
 * enforced.
 */
package cn.kf.newsclient.entity

data class DigitalAreaBean(
        val html: String,
        val isShow: Boolean,
        val position: List<List<Double>>,
        val title: String,
        val Introduction: String,
        val subtitle: String,
        val author: String,
        val shareLink: String
)
