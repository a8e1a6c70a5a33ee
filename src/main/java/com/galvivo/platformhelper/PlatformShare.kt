package com.galvivo.platformhelper

// What a share carries.
class PlatformShare(val text: String)
