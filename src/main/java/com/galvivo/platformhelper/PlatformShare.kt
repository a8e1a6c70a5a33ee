package com.galvivo.platformhelper

// What a share carries: the text handed to the app the player picks in the share sheet.
class PlatformShare(val text: String)
