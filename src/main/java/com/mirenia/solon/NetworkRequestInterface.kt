/*
 * Declares the contract perform: one JSON result per NetworkRequestType.
 */
package com.mirenia.solon

import org.json.JSONObject

interface NetworkRequestInterface {

    fun perform(type: NetworkRequestType): JSONObject

}
