/*
 * Defines three fixed values, All, Subject and Detail, naming how marks show.
 */
package com.mirenia.solon

enum class MarksShow {
    All, Subject, Detail
}
