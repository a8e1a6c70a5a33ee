package com.galvivo.module

// A module that signs in with a Google account.
interface GoogleSignInModule : HiveModule
