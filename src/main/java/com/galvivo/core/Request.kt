package com.galvivo.core

// An HTTP request for Network.
class Request(val url: String, val method: MethodType) {
    enum class MethodType {
        GET,
    }
}
