/*
 * Holds one entry's text, a mutable selected flag, and a type string.
 */
package com.ralnenor.module_main.pop.model

data class SelectData(
    var content: String,
    var select: Boolean,
    var type: String
)
