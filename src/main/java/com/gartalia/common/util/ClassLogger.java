package com.gartalia.common.util;

/** A Logger bound to one class: its simple name is the tag. */
public class ClassLogger {
	private final String tag;

	public ClassLogger(Class<?> cls) {
		// Only the simple name is used, so same-named classes in different packages share a tag.
		tag = cls.getSimpleName();
	}

	public void debug(String msg) {
		Logger.logDebug(tag, msg);
	}

	public void log(String msg) {
		Logger.logInfo(tag, msg);
	}
}
