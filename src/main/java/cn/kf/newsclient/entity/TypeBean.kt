/*
 * Holds a type/value pair with a mutable checked flag that starts false and can be changed after
 * creation.
 */
package cn.kf.newsclient.entity

data class TypeBean(
    val type: String,
    val value: String,
    var checked:Boolean = false
)
