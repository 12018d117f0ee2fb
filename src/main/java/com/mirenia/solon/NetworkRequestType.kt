/*
 * Lists the four request kinds that NetworkRequestFactory.perform can make.
 */
package com.mirenia.solon

enum class NetworkRequestType {
    Token,
    Timetable,
    Marks,
    UserData
}
