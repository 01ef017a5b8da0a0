/*
 * Walks one ordered sequence of Presenter.isUpdate calls, each step relying on the table state the
 * step before left. An empty table takes the server's version without asking for an update. A
 * different stored version is overwritten, and the call asks for an update. An unreadable server
 * file changes nothing. storedVersion opens its own CacheDBUtil and closes it with DestroyDB, so
 * each read sees the table as the Presenter left it.
 */
package com.callatix.gtv.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.database.CacheDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The version check HomeActivity runs: the server's version.txt against the one kept in the
 * database's version table.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterVersionTest {
	private static final String VERSION_URL = "http://update.example/push/version.txt";

	@Test
	public void storedVersionDecidesWhetherToUpdate() throws Exception {
		AppRunner.start();
		Context context = RuntimeEnvironment.getApplication();
		Presenter presenter = Presenter.sharePresenter();
		// First run: the server's version is stored, nothing to update.
		assertFalse(presenter.isUpdate(context, VERSION_URL));
		assertEquals(1, storedVersion(context));
		// A second call with the same version still returns false, so matching versions do not ask
		// for an update.
		assertFalse(presenter.isUpdate(context, VERSION_URL));
		// A version the server no longer has is replaced, and the data is to be fetched anew.
		CacheDBUtil cache = new CacheDBUtil(context);
		// The table is changed directly and the connection closed before the Presenter reads it
		// again.
		cache.updateVersion(7, 1);
		cache.DestroyDB();
		assertTrue(presenter.isUpdate(context, VERSION_URL));
		assertEquals(1, storedVersion(context));
		// An unreadable server version leaves the table alone.
		assertFalse(presenter.isUpdate(context, "http://update.example/push/none.txt"));
		// The stored version is still 1, so the failed read wrote nothing.
		assertEquals(1, storedVersion(context));
	}

	private int storedVersion(Context context) {
		CacheDBUtil cache = new CacheDBUtil(context);
		int version = cache.SelectVersion();
		cache.DestroyDB();
		return version;
	}
}
