/*
 * Contract for showing a status-bar message chosen by StatusType.
 */
package com.mirenia.solon

internal interface StatusFactoryInterface {
	fun show(type: StatusType)
}
