/*
 * Checks that McMenuItem.runAction runs its action synchronously on whichever thread calls it, and
 * that an exception thrown by the action reaches the caller unwrapped.
 */
package com.zalralix.widgets;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;

/**
 * A context menu item a widget contributes; the host runs its action.
 */
class McMenuItemTest {

	@Test
	void theHostRunsTheActionOnItsOwnThreadAndSeesItsFailure() throws InterruptedException {
		final AtomicReference<Thread> ranOn = new AtomicReference<>();
		final MiMenuContributingWidget.MiMenuItem item = new McMenuItem(McText.text("Replace"), McOpt.none(), () -> ranOn.set(Thread.currentThread()));
		final Thread host = new Thread(item::runAction);
		host.start();
		host.join();
		// The action saw the host thread, so runAction did not hand the work off to another
		// thread.
		assertSame(host, ranOn.get());

		final MiMenuContributingWidget.MiMenuItem failing = new McMenuItem(McText.text("Fail"), McOpt.none(), () -> {
			throw new IllegalStateException("gone");
		});
		// The IllegalStateException is neither caught nor wrapped by runAction.
		assertThrows(IllegalStateException.class, failing::runAction);
	}
}
