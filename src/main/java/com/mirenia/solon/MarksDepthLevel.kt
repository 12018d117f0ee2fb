/*
 * Defines three enum constants, ordered All, Subject, then Detail.
 */
package com.mirenia.solon

enum class MarksDepthLevel {
    All,
    Subject,
    Detail
}
