package com.galvivo.example

import androidx.activity.ComponentActivity

// A tiny game: the Activity that the SDK's screens and dialogs show on.
class GameActivity : ComponentActivity()
