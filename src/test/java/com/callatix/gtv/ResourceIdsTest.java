/*
 * Checks that each packaged resource id matches its R constant. It walks every nested class of R
 * except styleable and looks up each field's name under that class's simple name as the resource
 * type. It then asserts that the packaged id equals the field's value. A name the lookup cannot
 * find gives 0 and is skipped, not failed.
 */
package com.callatix.gtv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every resource the project packages keeps the id that R.java, which the code compiles against,
 * holds for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
	@Test
	public void packagedResourcesKeepTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable holds int arrays and attribute indexes, not resource ids, so getIdentifier
			// has nothing to match and getInt would not apply.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				String name = field.getName();
				// Style constants turn the dots of a style name into underscores, so Theme_X is
				// first looked up as Theme.X. The fallback below retries the raw name, for styles
				// declared with underscores.
				if (type == R.style.class) {
					name = name.replace('_', '.');
				}
				int packaged = res.getIdentifier(name, type.getSimpleName(), "com.callatix.gtv");
				if (packaged == 0 && type == R.style.class) {
					packaged = res.getIdentifier(field.getName(), "style", "com.callatix.gtv");
				}
				if (packaged != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), packaged);
				}
			}
		}
	}
}
