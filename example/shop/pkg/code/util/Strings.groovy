package util

class Strings {
	/** Trims and lower-cases a value. */
	static String normalize(String value) {
		value?.trim()?.toLowerCase()
	}

	static int count(List<String> values) {
		values.size()
	}
}
