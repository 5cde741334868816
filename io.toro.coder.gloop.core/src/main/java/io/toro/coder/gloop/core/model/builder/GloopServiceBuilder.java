/*
 * Assembles a GloopServiceObservable through chained calls. newService wraps a fresh GloopService
 * in an observable made by GloopObservableFactory with an empty resolver, and every later call
 * changes that one instance and returns the builder. Input and output models are written twice,
 * once as an invokeable context on the observable and once as the raw gloop object on the wrapped
 * GloopService, so the two views hold the same model. Steps are appended in call order and take
 * the service as their parent. build hands back the same instance, so calls made after build still
 * change it.
 */
package io.toro.coder.gloop.core.model.builder;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.model.builder.object.GloopModelBuilder;
import io.toro.coder.gloop.core.model.builder.step.StepBuilder;
import io.toro.gloop.service.GloopService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class GloopServiceBuilder {

    /**
     * The single service every chained call mutates; a builder built on an existing observable
     * edits that observable in place.
     */
    protected GloopServiceObservable gloopService;

    public GloopServiceBuilder(GloopServiceObservable gloopService){
        this.gloopService = gloopService;
    }

    /**
     * The factory's result is cast to GloopServiceObservable, so it must produce that type for a
     * GloopService.
     */
    public static GloopServiceBuilder newService(String name){
        return new GloopServiceBuilder(
            (GloopServiceObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                new GloopService(name)
            )
        );
    }

    /**
     * The observable gets an invokeable context built around the model's gloop object with the
     * service as owner, not the model observable itself.
     */
    public GloopServiceBuilder input(GloopModelObservable inputModel){

        gloopService.setInputModel(
            GloopObservableFactory.makeInvokeableContext(
                CoderGloopResolver.empty(),
                gloopService,
                inputModel.getGloopObject()
            )
        );
        // The underlying GloopService is given the same gloop object, so both the observable and
        // the raw service carry the same input.
        gloopService.getGloopService().setInput(inputModel.getGloopObject());
        return this;
    }

    public GloopServiceBuilder input(GloopModelBuilder inputModelBuilder) {
        return input(inputModelBuilder.build());
    }

    public GloopServiceBuilder output(GloopModelObservable outputModel){

        gloopService.setOutputModel(
            GloopObservableFactory.makeInvokeableContext(
                CoderGloopResolver.empty(),
                gloopService,
                outputModel.getGloopObject()
            )
        );

        gloopService.getGloopService().setOutput(outputModel.getGloopObject());
        return this;
    }

    public GloopServiceBuilder output(GloopModelBuilder outputModelBuilder) {
        return output(outputModelBuilder.build());
    }

    /**
     * Appends rather than replaces, so calling this twice with the same step lists it twice; the
     * parent link is set after the add.
     */
    public GloopServiceBuilder step(StepObservable<?> step){
        gloopService.getSteps().add(step);
        step.setParent(gloopService);
        return this;
    }

    public GloopServiceBuilder step(StepBuilder<?, ?> stepBuilder) {
        return step(stepBuilder.build());
    }

    /**
     * An empty argument list adds nothing; otherwise steps are added one by one through step, in
     * argument order.
     */
    public GloopServiceBuilder steps(StepObservable<?>... steps) {
        for(StepObservable<?> step : steps){
            step(step);
        }
        return this;
    }

    public GloopServiceBuilder steps(StepBuilder<?, ?>... stepBuilders) {
        for(StepBuilder<?, ?> stepBuilder : stepBuilders){
            step(stepBuilder);
        }
        return this;
    }

    /**
     * Replaces any earlier paths with a one-element list, so path("a") then path("b") leaves only
     * "b".
     */
    public GloopServiceBuilder path(String path){
        gloopService.setUrlPaths(Collections.singletonList(path));
        return this;
    }

    public GloopServiceBuilder bodyParameter(String bodyParameter){
        gloopService.setBodyParameter(bodyParameter);
        return this;
    }

    /**
     * The HashSet drops duplicates and keeps no order, so methods(GET, GET, POST) stores a set of
     * two; calling again replaces the set.
     */
    public GloopServiceBuilder methods(AbstractGloopServiceObservable.HttpMethod... methods){
        gloopService.setHttpMethods(new HashSet<>(Arrays.asList(methods)));
        return this;
    }

    public GloopServiceObservable build() {
        return gloopService;
    }
}
