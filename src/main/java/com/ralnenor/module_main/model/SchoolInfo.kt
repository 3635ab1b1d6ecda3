/*
 * Holds a school name together with its district name.
 */
package com.ralnenor.module_main.model

data class SchoolInfo(var schoolName:String,var districtName:String)
