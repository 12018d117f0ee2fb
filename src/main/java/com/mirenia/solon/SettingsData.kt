/*
 * Four settings with default labels and states (Svoboda and AMOLED off, the other two on);
 * toString joins them with newlines in the fixed order toSettingsData reads.
 */
package com.mirenia.solon

class SettingsData {
    var useSvobodaMode = Setting(SettingsId.Svoboda, "Používat Svoboda mód", false)
    var useAmoledMode = Setting(SettingsId.Amoled, "Používat AMOLED mód", false)
    var showRefreshButton =
        Setting(SettingsId.RefreshButton, "Zobrazovat tlačítko obnovení dat", true)
    var useAnimations = Setting(SettingsId.Animations, "Používat animace v aplikaci", true)

    override fun toString(): String {
        return "${useSvobodaMode}\n${useAmoledMode}\n${showRefreshButton}\n${useAnimations}"
    }
}
