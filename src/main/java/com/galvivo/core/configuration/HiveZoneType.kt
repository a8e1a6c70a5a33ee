package com.galvivo.core.configuration

// The server zone the game runs against; only REAL is the live service.
enum class HiveZoneType {
    REAL,
    TEST,
    SANDBOX,
}
