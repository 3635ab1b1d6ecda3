/*
 * Holds a single read-only logoFile string, set once at construction.
 */
package cn.kf.newsclient.entity

data class UploadAvatorResult(
	val logoFile: String
)
