package com.brarefen.shareapp

/**
 * isSelekted is mutable so a selection can be toggled in place, and name carries the package name.
 */
data class PackageInformation(var isSelekted:Boolean,val name:String)
