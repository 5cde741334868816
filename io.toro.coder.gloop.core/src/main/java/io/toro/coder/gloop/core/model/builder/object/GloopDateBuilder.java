/*
 * Builds date properties: newDate wraps a new GloopDate of the given name in a GloopDateObservable
 * made with an empty resolver, and the builder adds date formats and an XML type on top of the
 * inherited GloopObjectBuilder setters.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopDateObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopDate;

import java.util.List;

public class GloopDateBuilder extends GloopObjectBuilder<GloopDateObservable, GloopDateBuilder> {

    public GloopDateBuilder(GloopDateObservable object) {
        super(object);
    }

    public static GloopDateBuilder newDate(String name) {
        return new GloopDateBuilder(
            (GloopDateObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopDate(name)
            )
        );
    }

    /**
     * The list is passed straight to the observable, replacing whatever formats were set before.
     */
    public GloopDateBuilder formats(List<String> formats){
        object.setDateFormats(formats);
        return this;
    }

    /**
     * Stores the XML type string on the observable as given.
     */
    public GloopDateBuilder xmlType(String xmlType) {
        object.setXmlType(xmlType);
        return this;
    }

}
