package com.mirenia.solon

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object StatusFactory : StatusFactoryInterface {

	/**
	 *  Shows the user what is currently happening in the status bar
	 *  Three status message display types:
	 *  1. Name and role
	 *  2. No internet
	 *  3. Loading (refreshing data)
	 *
	 * @param type
	 */
	override fun show(type: StatusType) {
		when (type) {
			StatusType.NameRole -> {
				// The role suffix is appended to the full name, giving "<fullName> – Rodič" or
				// "<fullName> – Student".
				val role = if (Parsing.userIsParent())
					" – Rodič"
				else " – Student"

				showStatus(global.userData.getString("fullName") + role)
			}
			StatusType.NoInternet -> {
				showStatus("Bez připojení k internetu.")
			}
			StatusType.Loading -> {
				// Runs on an IO coroutine so the waiting loop stays off the main thread.
				CoroutineScope(Dispatchers.IO).launch {
					// The flag is cleared before waiting, so only a refresh that completes after
					// this call ends the loop below.
					global.refreshed = false
					showStatus("Načítání nových dat")
					delay(100L)
					showLoadingIcon = true
					while (!global.refreshed) {
						showStatus("Načítání nových dat")
					}
					showLoadingIcon = false
				}
			}
		}
	}
}
