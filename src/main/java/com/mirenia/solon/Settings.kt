/*
 * Shows the settings screen and keeps the settings file in step with it. Each time the screen
 * composes, it reads the file into the shared settings object. It then draws a back button and one
 * switch row per setting. Flipping a switch updates that Setting's state and writes the whole
 * SettingsData back as text. toSettingsData reads that text, the format produced by
 * SettingsData.toString, and the system back gesture returns to the menu by changing
 * global.currentScreenElement.
 */
package com.mirenia.solon

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

@Composable
fun SettingsScreen() {
    BackHandler {
        global.currentScreenElement = ScreenElement.Menu
    }

    // Runs each time this body composes, so settings is rebuilt from the file with new Setting
    // objects, not kept from an earlier visit.
    settings = Util.fileToString(global.filePaths.settings).toSettingsData()

    val scrollState = rememberScrollState()

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .verticalScroll(scrollState)
    ) {
        // Looks up the menu back-button composable in the factory and calls it.
        backButtonFactory[BackButtonType.Menu]()
        // Each row gets the Setting object held by settings, so a switch change mutates the same
        // object that is later serialised.
        SettingsTableRow(settings.useSvobodaMode)
        SettingsTableRow(settings.useAmoledMode)
        SettingsTableRow(settings.showRefreshButton)
        SettingsTableRow(settings.useAnimations)
    }
}

@Composable
fun SettingsTableRow(setting: Setting) {
    Spacer(modifier = Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(10.dp)
            .background(Color.Black, RoundedCornerShape(global.dimens.roundedCorner))
            .fillMaxWidth()
    ) {
        Text(
            text = setting.name,
            color = Color.White,
            textAlign = TextAlign.Start,
            fontSize = 20.sp
        )
        // The weighted spacer takes all leftover width, pushing the switch to the right edge of
        // the row.
        Spacer(modifier = Modifier.weight(1f))
        // The change handler sets the state first and then saves all of settings, so a single
        // toggle rewrites every line of the file.
        Switch(
            checked = setting.checked.value,
            onCheckedChange = {
                setting.checked.value = it
                Util.saveStringToFile(global.filePaths.settings, settings.toString())
            },
            colors = SwitchColors(
                checkedThumbColor = Color.Black,
                checkedTrackColor = pastelYellow,
                checkedBorderColor = pastelYellow,
                checkedIconColor = Color.White,
                uncheckedThumbColor = Color.Black,
                uncheckedTrackColor = Color.DarkGray,
                uncheckedBorderColor = Color.DarkGray,
                uncheckedIconColor = Color.White,
                disabledCheckedThumbColor = Color.Black,
                disabledCheckedTrackColor = Color.Black,
                disabledCheckedBorderColor = Color.Black,
                disabledCheckedIconColor = Color.Black,
                disabledUncheckedThumbColor = Color.Black,
                disabledUncheckedTrackColor = Color.Black,
                disabledUncheckedBorderColor = Color.Black,
                disabledUncheckedIconColor = Color.Black
            )
        )
    }
}

// Each line holds one setting as id#name#checked
fun String.toSettingsData(): SettingsData {
    // Splits the text at line breaks; a line only counts as a setting by its position.
    val lines = this.split("\n")
    // Text with fewer than two lines counts as no saved data, so the defaults from SettingsData
    // are returned.
    if (lines.size <= 1) {
        return SettingsData()
    }

    val data = SettingsData()

    val svoboda = lines[0].split("#")
    val amoled = lines[1].split("#")
    val refreshButton = lines[2].split("#")
    val animations = lines[3].split("#")

    // The id comes from the enum and field 0 is ignored, while the name and flag come from fields
    // 1 and 2. For example, Svoboda#Label#true sets the name Label and checked true, so saved
    // labels replace the default ones.
    data.useSvobodaMode.id = SettingsId.Svoboda
    data.useSvobodaMode.name = svoboda[1]
    // toBoolean gives true only for the text true in any letter case; any other text reads as
    // false.
    data.useSvobodaMode.checked.value = svoboda[2].toBoolean()

    data.useAmoledMode.id = SettingsId.Amoled
    data.useAmoledMode.name = amoled[1]
    data.useAmoledMode.checked.value = amoled[2].toBoolean()

    data.showRefreshButton.id = SettingsId.RefreshButton
    data.showRefreshButton.name = refreshButton[1]
    data.showRefreshButton.checked.value = refreshButton[2].toBoolean()

    data.useAnimations.id = SettingsId.Animations
    data.useAnimations.name = animations[1]
    data.useAnimations.checked.value = animations[2].toBoolean()

    return data
}
