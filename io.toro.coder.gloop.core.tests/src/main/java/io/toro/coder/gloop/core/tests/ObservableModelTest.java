/*
 * Wraps a service built from JSON in a GloopServiceObservable through Fixtures.observe. The test
 * checks that its steps, map lines and input model mirror the service, with input a typed as a
 * GloopStringObservable. Removing a step from the observable's step list must also remove it from
 * the wrapped GloopService, so the tree is bound to the model rather than copied.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.GloopStringObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.gloop.service.GloopService;

/** Job 11: a service wrapped in a bound observable tree. */
public class ObservableModelTest {
	@Test
	void serviceIsWrappedAndBound() {
		inRealm(() -> {
			GloopService service = Fixtures.service("{'input':[{'name':'a','type':'string'}],"
					+ "'steps':[{'type':'map','lines':[{'from':['a'],'to':['b']}]}]}");
			GloopServiceObservable observable = (GloopServiceObservable) Fixtures.observe(service);
			MapStepObservable map = (MapStepObservable) observable.getSteps().get(0);
			assertEquals(1, map.getLines().size());
			assertInstanceOf(GloopStringObservable.class, observable.getInputModel().getChild("a"));
			// The removal goes through the observable list only. The next assertion shows it was
			// written through to the service.
			observable.getSteps().remove(0);
			assertTrue(service.getSteps().isEmpty());
		});
	}
}
