/*
 * Holds one schedule entry as lateinit strings plus a free flag. The companion builds either an
 * error placeholder or a free slot with a caller-given number and times.
 */
package com.mirenia.solon

class Subject {
	lateinit var name: String
	lateinit var place: String
	lateinit var teacher: String
	lateinit var substitute: String
	lateinit var number: String
	lateinit var start: String
	lateinit var end: String
	var free = false

	/**
	 * Throws UninitializedPropertyAccessException if any interpolated field is unset, so use fully
	 * built instances like those the companion returns.
	 */
	override fun toString(): String {
		return "subject $name at $place from $start to $end; free? $free"
	}

	companion object {
		fun empty(): Subject {
			val subject: Subject = Subject()
			subject.name = "err"
			subject.place = "error"
			subject.teacher = "error"
			subject.substitute = "0"
			subject.number = "0"
			subject.start = "00:00"
			subject.end = "00:00"
			subject.free = false
			return subject
		}

		fun freeSubject(number: String, start: String, end: String): Subject {
			val subject: Subject = Subject()
			subject.name = "Volno"
			subject.place = "Volno"
			subject.teacher = "Volno"
			subject.substitute = "0"
			subject.number = number
			subject.start = start
			subject.end = end
			subject.free = true
			return subject
		}
	}
}
