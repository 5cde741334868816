/*
 * Builds model properties that hold child properties. newModel wraps a new GloopModel; properties
 * attach children either from builders or from ready observables, setting each child's parent to
 * this model before adding it. A model can instead point at another model, by reference name
 * resolved through a resolver or by a given model object; in both cases the referenced properties
 * are loaded into the observable only when the gloop object reports the reference model as loaded.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;

public class GloopModelBuilder extends GloopObjectBuilder<GloopModelObservable, GloopModelBuilder> {

    public GloopModelBuilder(GloopModelObservable object) {
        super(object);
    }

    public static GloopModelBuilder newModel(String name){
        return new GloopModelBuilder(
                (GloopModelObservable) GloopObservableFactory.make(
                        CoderGloopResolver.empty(),
                        false,
                        null,
                        new GloopModel(name)
                )
        );
    }

    /**
     * Each builder is built first, so its own setters must be called before it is passed here;
     * children are added in argument order.
     */
    public GloopModelBuilder properties(GloopObjectBuilder<?,?>... builders) {
        for(GloopObjectBuilder<?,?> builder : builders){
            GloopObjectObservable<?> property = builder.build();
            property.setParent(object);
            object.getProperties().add(property);
        }
        return this;
    }

    /**
     * Same as the builder form but takes finished observables; the same child passed twice is
     * added twice.
     */
    public GloopModelBuilder properties(GloopObjectObservable<?>... properties) {
        for(GloopObjectObservable<?> property : properties){
            property.setParent(object);
            object.getProperties().add(property);
        }
        return this;
    }

    public GloopModelBuilder allowExtraProperties(boolean allowExtraProperties){
        object.setAllowExtraProperties(allowExtraProperties);
        return this;
    }

    /**
     * The reference name is stored first, then the gloop object tries to resolve it. Any exception
     * is caught so a failed lookup still leaves the name in place, and loading the referenced
     * properties is then skipped unless the gloop object reports the model as loaded.
     */
    public GloopModelBuilder reference(String reference, GloopResolver gloopResolver){
        object.setReference(reference);
        try {
            object.getGloopObject().resolveModel(gloopResolver);
        } catch (Exception e) {
            // eat it, but make sure to load into gloop object if possible
        }
        if(object.getGloopObject().isReferenceModelLoaded()){
            GloopObservableFactory.loadReferenceProperties(gloopResolver, false, object);
        }
        return this;
    }

    /**
     * Uses an empty resolver, so whether the referenced properties get loaded depends on what that
     * resolver can supply.
     */
    public GloopModelBuilder reference(String reference) {
        return reference(reference, CoderGloopResolver.empty());
    }

    /**
     * Sets the referenced gloop model directly, skipping name resolution, and then loads its
     * properties with an empty resolver when the gloop object reports the reference model as
     * loaded.
     */
    public GloopModelBuilder referenceModel(GloopModelObservable referenceModel) {
        object.getGloopObject().setReferenceModel(referenceModel.getGloopObject());
        if(object.getGloopObject().isReferenceModelLoaded()){
            GloopObservableFactory.loadReferenceProperties(CoderGloopResolver.empty(), false, object);
        }
        return this;
    }

    public GloopModelBuilder referenceModel(GloopModelBuilder referenceModelBuilder) {
        return referenceModel(referenceModelBuilder.build());
    }

}
