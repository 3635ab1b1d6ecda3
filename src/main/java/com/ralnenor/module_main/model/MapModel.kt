/*
 * Holds a name paired with a scheme URL string.
 */
package com.ralnenor.module_main.model

data class MapModel(val name:String,val schemeUrl:String)
