package com.brarefen.shareapp

/**
 * isSelected is mutable so a selection can be toggled in place, and name carries the package name.
 */
data class PackageInformation(var isSelected:Boolean,val name:String)
