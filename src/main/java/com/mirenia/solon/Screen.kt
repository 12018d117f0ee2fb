/*
 * Enumerates three screen values: main, splash and sign-in.
 */
package com.mirenia.solon

enum class Screen {
    Main,
    Splash,
    SignIn
}
