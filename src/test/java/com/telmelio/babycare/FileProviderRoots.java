package com.telmelio.babycare;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read in a static cache, which would carry one test's temporary
 * folders into the next test of the same run. Tests that offer files through it forget them first.
 */
public final class FileProviderRoots {
	private FileProviderRoots() {
	}

	public static void forget() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
