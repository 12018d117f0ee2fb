/*
 * Shows a sign-in form and checks the entered credentials in the background while the button label
 * animates. Pressing the button calls signInButtonCallback. It stores the username and password in
 * global, then starts two coroutines: one cycles the label and one calls Account.isValid. The two
 * share the local isFinished flag. The check sets the flag, and the animation loop then restores
 * the idle label. On success the account is saved, the API setup flag is cleared and launchStart
 * runs. On failure a toast appears on the main thread.
 */
package com.mirenia.solon

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.mirenia.solon.ui.theme.pastelYellow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Held at file level so the coroutines started by signInButtonCallback can write to it from
 * outside any composition. Because it is Compose state, reading it during composition makes the
 * button's Text recompose on each change.
 */
private val buttonTextState = mutableStateOf("Přihlásit se")
/**
 * Read-only view of the label. Only this file can change it, through setButtonText.
 */
internal val buttonText: String
    get() = buttonTextState.value

private fun setButtonText(value: String) {
    buttonTextState.value = value
}

private fun changeButtonText(value: String) {
    setButtonText(value)
}

/**
 * Meant to be called from the button's onClick and returns at once. The work runs in two
 * coroutines on Dispatchers.IO. They are not tied to any lifecycle, so they keep running if the
 * screen leaves composition. Each call starts a new pair.
 */
fun signInButtonCallback(ctx: Context, usernameText: String, passwordText: String) {
    global.username = usernameText
    global.password = passwordText
    // This same Account instance is first checked and then, if valid, saved.
    val acc = Account(global.username, global.password, 0)
    // Shared by both coroutines below. Only the check coroutine writes it, and the animation loop
    // reads it to know when to stop.
    var isFinished = false

    // Animates the button text until the credentials check has finished
    CoroutineScope(Dispatchers.IO).launch {
        // Each pass waits 300 ms and then shows six frames, waiting 300 ms after each. A full
        // uninterrupted pass therefore takes about 7 × 300 = 2100 ms.
        while (!isFinished) {
            delay(300)
            val frames = arrayOf(
                "Přihlašování",
                "Přihlašování.",
                "Přihlašování..",
                "Přihlašování...",
                "Přihlašování..",
                "Přihlašování."
            )
            var interrupted = false
            for (s in frames) {
                changeButtonText(s)
                // The flag is checked right after each frame is shown. The loop therefore stops
                // within about one 300 ms delay of the check finishing, without completing the
                // cycle.
                if (isFinished) {
                    interrupted = true
                    break
                }
                delay(300)
            }
            // After a break the flag is already set, so this reset is skipped and the outer loop
            // ends. The reset only runs when a full cycle finished while the check was still
            // running.
            if (!interrupted) {
                changeButtonText("Přihlašování")
            }
        }
        // Restores the idle label once the loop ends, whether the account was accepted or
        // rejected.
        changeButtonText("Přihlásit se")
    }

    CoroutineScope(Dispatchers.IO).launch {
        val isValid = Account.isValid(acc)

        // Set before branching on the result, so the animation stops in both outcomes.
        isFinished = true

        if (isValid) {
            Account.save(acc)
            // A new sign-in needs a new token and the new account's endpoints.
            global.isAPISetUp = false
            global.currentScreen = Screen.Splash
            launchStart(ctx)
        } else {
            // A toast has to be shown on the main thread, so this branch switches to
            // Dispatchers.Main before showing it.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    ctx,
                    "Neplatné přihlašovací údaje nebo nejste připojeni k internetu, zkuste to znovu.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

/**
 * Draws the logo, a username field, a password field with a visibility toggle, and the sign-in
 * button, centred on a black background. Field values and the visibility flag are kept in
 * remember, so they survive recomposition but reset when the screen leaves composition. The button
 * label comes from the file-level state instead.
 */
@Composable
fun SignInScreen() {
    var usernameText by remember {
        mutableStateOf("")
    }
    var passwordText by remember {
        mutableStateOf("")
    }
    val ctx = LocalContext.current
    var isPasswordVisible by remember { mutableStateOf(false) }
    // Switching isPasswordVisible swaps between showing the text as typed and masking it.
    val visualTransformation =
        if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation()

    // When global.noSignInBackHandle is true, no handler is registered and back goes to the next
    // handler in line. Otherwise, back sets the current screen to Main.
    if (!global.noSignInBackHandle) {
        BackHandler {
            global.currentScreen = Screen.Main
        }
    }

    // imePadding lifts the centred content above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .imePadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.solon_just_yellow),
                contentDescription = "Solon logo",
                modifier = Modifier.size(200.dp)
            )
            TextField(
                value = usernameText,
                onValueChange = { usernameText = it },
                modifier = Modifier.border(
                    global.dimens.borderWidth,
                    pastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                ).width(230.dp), // Adjust width as needed
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Black, // Change this color as desired
                    unfocusedContainerColor = Color.Black,
                    cursorColor = pastelYellow,
                    focusedIndicatorColor = Color.Black, // Remove focus indicator
                    unfocusedIndicatorColor = Color.Black
                )
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Tapping the trailing icon flips isPasswordVisible. That recomposes this field with
            // the other transformation and icon.
            TextField(
                value = passwordText,
                onValueChange = { passwordText = it },
                modifier = Modifier.width(230.dp).border(
                    global.dimens.borderWidth,
                    pastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                ),
                visualTransformation = visualTransformation,
                trailingIcon = {
                    IconButton(
                        onClick = { isPasswordVisible = !isPasswordVisible }
                    ) {
                        Icon(
                            imageVector = if (isPasswordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = if (isPasswordVisible) "Hide password" else "Show password",
                            tint = Color.Gray
                        )
                    }
                },
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Black, // Change this color as desired
                    unfocusedContainerColor = Color.Black,
                    cursorColor = pastelYellow,
                    focusedIndicatorColor = Color.Black, // Remove focus indicator
                    unfocusedIndicatorColor = Color.Black
                )
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The button stays enabled during a check. Each press passes the current field values
            // to signInButtonCallback and starts another check and animation.
            Button(
                onClick = {
                    signInButtonCallback(ctx, usernameText, passwordText)
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Black, // Button background color
                    contentColor = Color.White // Text color
                ),
                modifier = Modifier.border(
                    global.dimens.borderWidth,
                    pastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                ).width(230.dp)
            ) {
                // Reading buttonText here subscribes this Text to buttonTextState, so the
                // animation frames appear as they are set.
                Text(
                    buttonText
                )
            }
        }
    }
}
