/*
 * Bundles four TypeBean lists: access, card, identity and provide types.
 */
package cn.kf.newsclient.entity

data class OpenInitBean(
    val accesstype: List<TypeBean>,
    val cardtype: List<TypeBean>,
    val identitytype: List<TypeBean>,
    val providetype: List<TypeBean>
)
