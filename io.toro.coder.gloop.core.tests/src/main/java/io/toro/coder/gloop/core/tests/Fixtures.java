/*
 * Supplies the test environment the model code expects from the editor: a data-binding realm that
 * counts as current on any thread, a shared operation history whose undo and redo are limited to
 * one undo context, services unmarshalled from JSON strings, and OSGi services fetched by type.
 * Model code must run inside inRealm, and operations must go through execute before undo and redo
 * can find them.
 */
package io.toro.coder.gloop.core.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

/** What the editor provides to the model code: a current realm, an operation history, services read from JSON. */
public final class Fixtures {
	/** A realm that is current on every thread, as the editor's is on its own. */
	public static final Realm REALM = new Realm() {
		// Returning true lets observables be created and changed on the test thread without a
		// display or realm thread.
		@Override
		public boolean isCurrent() {
			return true;
		}
	};
	/**
	 * Every operation run through execute is tagged with this context, so undo and redo here touch
	 * only operations the tests ran.
	 */
	public static final IUndoContext CONTEXT = new ObjectUndoContext(Fixtures.class);

	/**
	 * Like Runnable, but allowed to throw checked exceptions so tests can call throwing model code
	 * directly.
	 */
	public interface Body {
		void run() throws Exception;
	}

	private Fixtures() {
	}

	/** Runs model code with the default realm set, as the editor does. */
	public static void inRealm(Body body) {
		// runWithDefault takes a plain Runnable, so checked exceptions are wrapped in
		// IllegalStateException, while runtime exceptions and errors, assertion failures among
		// them, are rethrown unchanged.
		Realm.runWithDefault(REALM, () -> {
			try {
				body.run();
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** A service read from the body of a .gloop file ("gloopService"'s object). */
	public static GloopService service(String json) throws Exception {
		// Every single quote becomes a double quote, so the test JSON cannot contain apostrophes
		// in values. For example {'a':1} becomes an object whose gloopService key holds {"a":1}.
		String file = "{\n\"gloopService\": " + json.replace('\'', '"') + "\n}";
		return (GloopService) AbstractGloopService.unmarshall(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
	}

	/** The observable model of a service, as the editor opens it. */
	public static <T extends AbstractGloopService> AbstractGloopServiceObservable<T> observe(T service) {
		return GloopObservableFactory.make(CoderGloopResolver.empty(), service);
	}

	public static IOperationHistory history() {
		return OperationHistoryFactory.getOperationHistory();
	}

	/**
	 * Adds the shared undo context before running, so the operation can later be undone with
	 * undo(); no progress monitor or info object is passed.
	 */
	public static IStatus execute(IUndoableOperation operation) throws ExecutionException {
		operation.addContext(CONTEXT);
		return history().execute(operation, null, null);
	}

	public static IStatus undo() throws ExecutionException {
		return history().undo(CONTEXT, null, null);
	}

	public static IStatus redo() throws ExecutionException {
		return history().redo(CONTEXT, null, null);
	}

	public static <T> T service(Class<T> type) throws InterruptedException {
		// Tracks services of the given type through this bundle's own context; waitForService
		// waits up to 10 seconds and returns null if no service appears in that time.
		ServiceTracker<T, T> tracker = new ServiceTracker<>(FrameworkUtil.getBundle(Fixtures.class).getBundleContext(), type, null);
		tracker.open();
		return tracker.waitForService(10_000);
	}
}
