/*
 * Contract for looking up a back-button composable by type with index syntax, as factory[type].
 */
package com.mirenia.solon

import androidx.compose.runtime.Composable

interface BackButtonFactoryInterface {
    @Composable
    operator fun get(type: BackButtonType): @Composable () -> Unit
}
