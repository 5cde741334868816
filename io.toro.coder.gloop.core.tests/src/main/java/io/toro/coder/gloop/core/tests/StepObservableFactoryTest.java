/*
 * Checks that a step class the built-in factory does not know is wrapped by a test factory when
 * the service is observed. Custom is appended straight to the Gloop service's step list; observing
 * the service must wrap it as a generic StepObservable whose parent is the service. Unsupported, a
 * subclass of Custom, is accepted by no factory, so making an observable for it gives null.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.model.StepObservableFactory;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;

/** Job 7: a step kind that the factory does not know, wrapped by a factory contributed in plugin.xml. */
public class StepObservableFactoryTest {
	public static class Custom extends AbstractGloopStep {
		@Override
		public String getType() {
			return "custom";
		}
	}

	public static class Unsupported extends Custom {
	}

	public static class Factory implements StepObservableFactory {
		@Override
		public boolean supports(Step step) {
			// The exact class is compared rather than instanceof, so a subclass such as
			// Unsupported is refused.
			return step.getClass() == Custom.class;
		}

		@Override
		public StepObservable<?> make(GloopResolver resolver, InvokeableObservable<?> current, Step step) {
			// A generic observable with the current invokeable as its parent is enough for a step
			// with no own properties.
			return new StepObservable<>(current, (Custom) step);
		}
	}

	@Test
	void contributedFactoryWrapsUnknownSteps() {
		inRealm(() -> {
			GloopService service = Fixtures.service("{'steps':[{'type':'map'}]}");
			Custom custom = new Custom();
			// Appended after the map step, so the custom step is observed at index 1.
			service.getSteps().add(custom);
			GloopServiceObservable svc = (GloopServiceObservable) Fixtures.observe(service);
			StepObservable<?> step = svc.getSteps().get(1);
			assertSame(custom, step.getStep());
			assertSame(svc, step.getParent());
			assertSame(service, custom.getParent());
			// No factory supports Unsupported, so make returns null instead of an observable.
			assertNull(GloopObservableFactory.make(CoderGloopResolver.empty(), svc, new Unsupported()));
		});
	}
}
