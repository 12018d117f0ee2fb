/*
 * Identifies each setting; its name is the first field of every saved line.
 */
package com.mirenia.solon

enum class SettingsId {
    Svoboda, Amoled, RefreshButton, Animations
}
