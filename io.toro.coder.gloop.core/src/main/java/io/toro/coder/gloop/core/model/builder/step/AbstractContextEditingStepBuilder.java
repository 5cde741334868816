/*
 * Fills a context-editing step with variables to remove and variables to declare, and returns the
 * builder as its own type B so chained calls keep the concrete subclass. Paths are given either as
 * arrays or as dot-separated strings split on '.'. Every declare overload goes through
 * ensureGetDeclaredVariable, which reuses the step's declared-variable group for that target path
 * or creates and registers a new one. Each property added to a group gets that group as its
 * declared parent, so the list and the back-link stay in step.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.builder.object.GloopObjectBuilder;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;

import java.util.ArrayList;
import java.util.Arrays;

public class AbstractContextEditingStepBuilder<T extends AbstractContextEditingStepObservable<?>, B extends AbstractContextEditingStepBuilder<T, B>> extends StepBuilder<T, B> {

    public AbstractContextEditingStepBuilder(T step) {
        super(step);
    }

    /**
     * Appends the whole path array as one entry of the removed-variables list, with no check for
     * an entry already there.
     */
    @SuppressWarnings("unchecked")
    public B unload(String... path) {
        step.getRemovedVariables().add(path);
        return (B) this;
    }

    /**
     * "a.b.c" splits into {"a","b","c"}. A null string throws NullPointerException before anything
     * is removed.
     */
    public B unload(String path) {
        return unload(path.split("\\."));
    }

    /**
     * Properties are added in argument order to one group. Calling again with an equal path adds
     * to the same group instead of making a second one.
     */
    @SuppressWarnings("unchecked")
    public B declare(String[] path, GloopObjectObservable<?>... properties) {
        DeclaredVariableObservable declaredVar = ensureGetDeclaredVariable(path);
        for (GloopObjectObservable<?> property : properties) {
            declaredVar.getVariables().add(property);
            property.setDeclaredParent(declaredVar);
        }
        return (B) this;
    }

    /**
     * A null path picks the group that has no target path, creating it on first use.
     */
    public B declare(GloopObjectObservable<?>... properties) {
        return declare((String[]) null, properties);
    }

    public B declare(String path, GloopObjectObservable<?>... properties) {
        return declare(path.split("\\."), properties);
    }

    /**
     * Each builder is built on the spot, and the resulting property is linked to the group exactly
     * like the observable overload does.
     */
    @SuppressWarnings("unchecked")
    public B declare(String[] path, GloopObjectBuilder<?, ?>... builders) {
        DeclaredVariableObservable declaredVar = ensureGetDeclaredVariable(path);
        for (GloopObjectBuilder<?, ?> builder : builders) {
            GloopObjectObservable<?> property = builder.build();
            declaredVar.getVariables().add(property);
            property.setDeclaredParent(declaredVar);
        }
        return (B) this;
    }

    public B declare(GloopObjectBuilder<?, ?>... builders) {
        return declare((String[]) null, builders);
    }

    public B declare(String path, GloopObjectBuilder<?, ?>... builders) {
        return declare(path.split("\\."), builders);
    }

    /**
     * Searches linearly and takes the first group whose target path is element-wise equal to path;
     * both being null also counts as a match. For example, declaring under {"a","b"} twice finds
     * the first group on the second call. Only on a miss does it make a group with an empty
     * variable list and add it to the step.
     */
    private DeclaredVariableObservable ensureGetDeclaredVariable(String[] path) {
        DeclaredVariableObservable declaredVar = null;
        for (DeclaredVariableObservable variable : step.getDeclaredVariables()) {
            if ((path == null && variable.getTargetPath() == null) || (Arrays.equals(path, variable.getTargetPath()))) {
                declaredVar = variable;
                break;
            }
        }
        if (declaredVar == null) {
            declaredVar = GloopObservableFactory.makeDeclaredVariable(CoderGloopResolver.empty(), step, new DeclaredVariable(path, new ArrayList<>()));
            step.getDeclaredVariables().add(declaredVar);
        }
        return declaredVar;
    }
}
