package com.mirenia.solon

/**
 * Status bar display modes
 */
enum class StatusType {
	NameRole,
	NoInternet,
	/**
	 * Stays shown until global.refreshed becomes true.
	 */
	Loading
}
