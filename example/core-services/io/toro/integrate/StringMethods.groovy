package io.toro.integrate

class StringMethods {
	static String trim(String value) {
		value?.trim()
	}

	static String concat(String left, String right) {
		left + right
	}
}
