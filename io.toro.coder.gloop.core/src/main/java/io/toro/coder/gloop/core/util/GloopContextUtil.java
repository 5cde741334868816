/*
 * Builds two models for a target step of a Gloop service, an input context and an output context.
 * It seeds them from the service's input and output properties, then replays, in execution order,
 * the effect of every step that comes before the target: declared and removed variables, loop
 * index and count, the exception model inside a catch, and the invoke output at the target. The
 * same logic exists twice, once for the observable wrappers and once for the plain runtime steps
 * and GloopModel objects. Each public getContextForStep seeds both contexts, then calls
 * modifyContext on the top-level steps until one reports that the target was reached.
 * modifyContext recurses into nested steps and edits both contexts in place through
 * addDeclaredVariables, removeDeclaredVariable and the path lookups, so the visiting order decides
 * the final content.
 */
package io.toro.coder.gloop.core.util;

import com.google.common.base.Preconditions;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.ConcurrentStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.model.WhileStepObservable;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;
import io.toro.gloop.service.step.fork.ForkStep;
import io.toro.gloop.service.step.invoke.InvokeStep;
import io.toro.gloop.service.step.iterate.IterateStep;
import io.toro.gloop.service.step.nestable.NestableStep;
import io.toro.gloop.service.step.random.RandomStep;
import io.toro.gloop.service.step.whilestep.WhileStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the private constructor stops instantiation and stops subclasses
 * outside this class.
 */
public abstract class GloopContextUtil
{
    /**
     * Records failures to resolve referenced models in both findGloopObject overloads; the search
     * continues after logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(GloopContextUtil.class);
    
    private GloopContextUtil() {}

    /**
     * Works on the observable wrappers. The target need not be a step: for any other invokeable
     * only the service input and output are seeded and no step walk happens. The result is always
     * { input context, output context }, both marked read-only.
     */
    public static InvokeableContextObservable[] getContextForStep(GloopResolver gloopResolver, InvokeableObservable<?> targetInvokeable, boolean includeSpecialProperties) {
        GloopServiceObservable service = GloopUtil.getGloopService(targetInvokeable);
        
        // Extra properties are allowed because the walk below adds variables, loop counters and
        // exception models that the service's own input and output models do not declare.
        GloopModel inputContext = new GloopModel("inputContext_" + targetInvokeable.getPath());
        inputContext.setAllowExtraProperties(true);
        GloopModel outputContext = new GloopModel("outputContext_" + targetInvokeable.getPath());
        outputContext.setAllowExtraProperties(true);
        
        GloopModel inputModelClone = service.getInputModel().getGloopObject().cloneWithReference();
        inputContext.addChildren(inputModelClone.getGloopProperties());
        
        // A fresh clone of the input model is taken for the output context instead of reusing the
        // one whose properties already went into the input context.
        inputModelClone = service.getInputModel().getGloopObject().cloneWithReference();
        GloopModel outputModelClone = service.getOutputModel().getGloopObject().cloneWithReference();
        
        outputContext.addChildren(inputModelClone.getGloopProperties());
        outputContext.addChildren(outputModelClone.getGloopProperties());
        
        if (targetInvokeable instanceof StepObservable) {
            StepObservable<?> targetStep = (StepObservable<?>)targetInvokeable;
            if (targetStep.getLineNumber() != 1) {
                inputContext.addChildren(service.getOutputModel().getGloopObject().cloneWithReference().getGloopProperties());
            }
        }
        
        InvokeableContextObservable[] context = new InvokeableContextObservable[] {
            GloopObservableFactory.makeInvokeableContext(gloopResolver, targetInvokeable, inputContext),
            GloopObservableFactory.makeInvokeableContext(gloopResolver, targetInvokeable, outputContext)
        };
        
        // The read-only flag is set before the walk; the walk still adds and removes entries
        // directly in the property lists of both contexts.
        context[0].setReadOnly(true);
        context[1].setReadOnly(true);
        
        if (targetInvokeable instanceof StepObservable) {
            StepObservable<?> targetStep = (StepObservable<?>)targetInvokeable;
            // Top-level steps are visited in order; modifyContext returns true once it has reached
            // the target, directly or inside a nested step, so steps after the target never affect
            // the result.
            for (StepObservable<?> step : service.getSteps()) {
                if (modifyContext(gloopResolver, context[0], context[1], step, targetStep, includeSpecialProperties)) {
                    break;
                }
            }
        }
        
        return context;
    }
    
    /**
     * Same computation on runtime steps and plain GloopModel objects, returning { inputContext,
     * outputContext } without read-only flags. Throws a NullPointerException whose message carries
     * the step's line number when the step has no parent service.
     */
    public static GloopModel[] getContextForStep(GloopResolver gloopResolver, AbstractGloopStep targetStep, boolean includeSpecialProperties) {
        GloopService gloopService = Preconditions.checkNotNull(GloopUtil.getGloopService(targetStep), "targetStep at line " + targetStep.getLineNumber() + " has no parent gloop service");
        
        GloopModel inputContext = new GloopModel("inputContext_" + targetStep.getLineNumber());
        inputContext.setAllowExtraProperties(true);
        GloopModel outputContext = new GloopModel("outputContext_" + targetStep.getLineNumber());
        outputContext.setAllowExtraProperties(true);
        
        GloopModel inputModelClone = gloopService.getInput().cloneWithReference();
        GloopModel outputModelClone = gloopService.getOutput().cloneWithReference();
        
        inputContext.addChildren(inputModelClone.getGloopProperties());
        if (targetStep.getLineNumber() != 1) {
            inputContext.addChildren(outputModelClone.getGloopProperties());
        }
        // The output context is seeded from new clones rather than the ones already placed in the
        // input context.
        outputContext.addChildren(gloopService.getInput().cloneWithReference().getGloopProperties());
        outputContext.addChildren(gloopService.getOutput().cloneWithReference().getGloopProperties());
        
        // Walks a copy of the service's step list; the cast assumes every top-level step is an
        // AbstractGloopStep.
        for (Step step : new ArrayList<Step>(gloopService.getSteps())) {
            if (modifyContext(gloopResolver, inputContext, outputContext, (AbstractGloopStep)step, targetStep, includeSpecialProperties)) {
                break;
            }
        }
        return new GloopModel[] { inputContext, outputContext };
    }
    
    /**
     * Applies one step's effect to both contexts and, for nested steps that qualify, recurses into
     * their children. Returns true as soon as the target is reached, which unwinds every enclosing
     * loop. Steps are compared with the target by line number here, not by identity.
     */
    private static boolean modifyContext(GloopResolver gloopResolver, InvokeableContextObservable inputContext, InvokeableContextObservable outputContext, StepObservable<?> step, StepObservable<?> targetStep, boolean includeSpecialProperties) {
        // Disabled steps contribute nothing, except when the disabled step is the target itself,
        // which still goes through its own handling below.
        if (!step.isEnabled() && step.getLineNumber() != targetStep.getLineNumber()) {
            return false;
        }
        
        if (step instanceof BlockStepObservable) {
            BlockStepObservable blockStep = (BlockStepObservable)step;
            // The exception model is added only for targets inside the catch part of a block; the
            // presence checks keep a single exception model even when several enclosing blocks
            // apply.
            if (GloopUtil.isParent(blockStep.getCatchStep(), targetStep)) {
                if (!inputContext.hasProperty(GloopCoreConstants.GLOOP_EXCEPTION)) inputContext.getProperties().add(GloopObservableFactory.makeGloopExceptionModel(inputContext));
                if (!outputContext.hasProperty(GloopCoreConstants.GLOOP_EXCEPTION)) outputContext.getProperties().add(GloopObservableFactory.makeGloopExceptionModel(outputContext));
            }
        } else if (step instanceof IterateStepObservable) {
            IterateStepObservable<?> iterStep = (IterateStepObservable<?>)step;
            // For a target inside the iteration, index and count always go into the input context,
            // but into the output context only when includeSpecialProperties is set.
            if (GloopUtil.isParent(iterStep, targetStep)) {
                if (!inputContext.hasProperty(GloopCoreConstants.GLOOP_INDEX)) inputContext.getProperties().add(GloopObservableFactory.makeGloopIndex(inputContext));
                if (!inputContext.hasProperty(GloopCoreConstants.GLOOP_COUNT)) inputContext.getProperties().add(GloopObservableFactory.makeGloopCount(inputContext));
                
                if (includeSpecialProperties) {
                    if (!outputContext.hasProperty(GloopCoreConstants.GLOOP_INDEX)) outputContext.getProperties().add(GloopObservableFactory.makeGloopIndex(outputContext));
                    if (!outputContext.hasProperty(GloopCoreConstants.GLOOP_COUNT)) outputContext.getProperties().add(GloopObservableFactory.makeGloopCount(outputContext));
                }
                
                // Inside the loop the iterated input and output paths are switched from array to
                // non-array in both contexts; a blank path, a path that does not resolve, or a
                // match that is not an object property is ignored.
                String inputPath = iterStep.getInputPathString();
                String outputPath = iterStep.getOutputPathString();
                
                if (!StringUtils.isBlank(inputPath)) {
                    GloopUtil.findPropertyByPath(gloopResolver, inputContext, inputPath)
                        .ifPresent(property -> {
                            if (property instanceof GloopObjectObservable) {
                                ((GloopObjectObservable<?>)property).setArray(false);
                            }
                        });
                }
                if (!StringUtils.isBlank(outputPath)) {
                    GloopUtil.findPropertyByPath(gloopResolver, inputContext, outputPath)
                        .ifPresent(property -> {
                            if (property instanceof GloopObjectObservable) {
                                ((GloopObjectObservable<?>)property).setArray(false);
                            }
                        });
                }
                if (!StringUtils.isBlank(inputPath)) {
                    GloopUtil.findPropertyByPath(gloopResolver, outputContext, inputPath)
                        .ifPresent(property -> {
                            if (property instanceof GloopObjectObservable) {
                                ((GloopObjectObservable<?>)property).setArray(false);
                            }
                        });
                }
                if (!StringUtils.isBlank(outputPath)) {
                    GloopUtil.findPropertyByPath(gloopResolver, outputContext, outputPath)
                        .ifPresent(property -> {
                            if (property instanceof GloopObjectObservable) {
                                ((GloopObjectObservable<?>)property).setArray(false);
                            }
                        });
                }
            } else if (iterStep.getLineNumber() == targetStep.getLineNumber() && targetStep instanceof WhileStepObservable) {
                // When this step is the target itself and it is a while step, only the input
                // context gets index and count; the output context is left unchanged.
                if (!inputContext.hasProperty(GloopCoreConstants.GLOOP_INDEX)) inputContext.getProperties().add(GloopObservableFactory.makeGloopIndex(inputContext));
                if (!inputContext.hasProperty(GloopCoreConstants.GLOOP_COUNT)) inputContext.getProperties().add(GloopObservableFactory.makeGloopCount(inputContext));
            }
        } else if (step instanceof AbstractContextEditingStepObservable && !GloopUtil.isAsync(step)) {
            // Context-editing steps that run asynchronously are skipped entirely, so their
            // declared and removed variables never reach later steps.
            AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>)step;
            
            // An invoke step that is the target gets its output model cloned into the output
            // context under the GLOOP_OUTPUT name, only when includeSpecialProperties is set and
            // the model has at least one property.
            if (step instanceof InvokeStepObservable && step.getLineNumber() == targetStep.getLineNumber() && includeSpecialProperties) {
                InvokeStepObservable<?> invokeStep = (InvokeStepObservable<?>)step;
                if (invokeStep.getOutputModel() != null && !invokeStep.getOutputModel().getProperties().isEmpty()) {
                    GloopModelObservable model = GloopObservableFactory.clone(gloopResolver, invokeStep.getOutputModel());
                    
                    model.setName(GloopCoreConstants.GLOOP_OUTPUT);
                    model.setParent(outputContext);
                    outputContext.getProperties().add(model);
                }
            }
            
            // A step before the target applies its changes to both contexts with cloned variables;
            // removal paths are joined with dots, so {"a","b"} is looked up as "a.b".
            if (contextStep.getLineNumber() != targetStep.getLineNumber()) {
                for (DeclaredVariableObservable declaredVariable : contextStep.getDeclaredVariables()) {
                    String path = declaredVariable.getPathString();
                    
                    addDeclaredVariables(gloopResolver, declaredVariable, path, inputContext, true);
                    addDeclaredVariables(gloopResolver, declaredVariable, path, outputContext, true);
                }
                for (String[] path : contextStep.getRemovedVariables()) {
                    String objPath = String.join(".", path);
                    
                    removeDeclaredVariable(gloopResolver, objPath, inputContext);
                    removeDeclaredVariable(gloopResolver, objPath, outputContext);
                }
                
            } else {
                // When the step is the target, its own declared variables go into the output
                // context only and are not cloned, so the context holds the step's original
                // variable objects, re-parented to it.
                for (DeclaredVariableObservable declaredVariable : contextStep.getDeclaredVariables()) {
                    String path = declaredVariable.getPathString();
                    
                    addDeclaredVariables(gloopResolver, declaredVariable, path, outputContext, false);
                }
            }
        }
        
        // Children are walked only for a nestable step other than the target that either contains
        // the target or is a synchronous concurrent step, so a synchronous concurrent step before
        // the target contributes all of its branches.
        if (step.getLineNumber() != targetStep.getLineNumber() && step instanceof NestableStepObservable && 
                (GloopUtil.isParent(step, targetStep) || 
                        (step instanceof ConcurrentStepObservable && 
                                !GloopUtil.isAsync(step)))) {
            
            // Because && binds tighter than ||, the second clause skips a child only when the
            // concurrent or random step is itself an ancestor of the target; a fork step skips
            // every child that is neither the target nor contains it.
            for (StepObservable<?> child : GloopUtil.getChildren(step)) {
                // skip branches that do not lead to the target step
                if ((step.getStep() instanceof ForkStep && child.getLineNumber() != targetStep.getLineNumber() && !GloopUtil.isParent(child, targetStep)) ||
                        ((step instanceof ConcurrentStepObservable && !GloopUtil.isAsync(step)) || step.getStep() instanceof RandomStep) && GloopUtil.isParent(step, targetStep) &&
                        child.getLineNumber() != targetStep.getLineNumber() && !GloopUtil.isParent(child, targetStep)) {
                    
                    continue;
                }
                // A disabled child is never recursed into; if that child is the target, the
                // identity check below still ends the walk, without the target's own step handling
                // being applied.
                if (child.isEnabled() && modifyContext(gloopResolver, inputContext, outputContext, child, targetStep, includeSpecialProperties)) {
                    return true;
                }
                if (child == targetStep) return true;
            }
        }
        
        // Any step whose line number equals the target's ends the walk here, whether or not it is
        // nestable.
        if (step.getLineNumber() == targetStep.getLineNumber()) return true;
        
        return false;
    }
    
    /**
     * Runtime-object counterpart of the method above. It compares with the target by identity in
     * the context-editing, nesting and final checks, and adds exception, index and count
     * properties without checking for existing ones.
     */
    private static boolean modifyContext(GloopResolver gloopResolver, GloopModel inputContext, GloopModel outputContext, AbstractGloopStep step, AbstractGloopStep targetStep, boolean includeSpecialProperties) {
        if (!step.isEnabled() && step.getLineNumber() != targetStep.getLineNumber()) {
            return false;
        }
        
        if (step instanceof BlockStep) {
            BlockStep blockStep = (BlockStep)step;
            if (GloopUtil.isParent(blockStep.getCatchStepChild(), targetStep)) {
                // One exception model instance is built and added to both contexts.
                GloopModel exceptionModel = GloopObjectUtils.buildExceptionModel(null, null);
                inputContext.addChild(exceptionModel);
                outputContext.addChild(exceptionModel);
            }
            
        } else if (step instanceof IterateStep) {
            IterateStep iterStep = (IterateStep)step;
            if (GloopUtil.isParent(iterStep, targetStep)) {
                // No presence check is made, so each enclosing iteration that contains the target
                // adds its own index and count children.
                inputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_INDEX));
                inputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_COUNT));
                
                if (includeSpecialProperties) {
                    outputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_INDEX));
                    outputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_COUNT));
                }
                
                // Iteration paths stay as arrays and are resolved with findGloopObject; null or
                // empty paths are ignored.
                String[] inputPath = iterStep.getInput().getPath();
                String[] outputPath = iterStep.getOutput().getPath();
                
                if (inputPath != null && inputPath.length > 0) {
                    findGloopObject(gloopResolver, inputContext, inputPath, 0)
                        .ifPresent(property -> property.setArray(false));
                    findGloopObject(gloopResolver, outputContext, inputPath, 0)
                        .ifPresent(property -> property.setArray(false));
                }
                if (outputPath != null && outputPath.length > 0) {
                    findGloopObject(gloopResolver, inputContext, outputPath, 0)
                        .ifPresent(property -> property.setArray(false));
                    findGloopObject(gloopResolver, outputContext, outputPath, 0)
                        .ifPresent(property -> property.setArray(false));
                }
            } else if (iterStep.getLineNumber() == targetStep.getLineNumber() && targetStep instanceof WhileStep) {
                inputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_INDEX));
                inputContext.addChild(new GloopInteger(GloopCoreConstants.GLOOP_COUNT));
            }
            
        } else if (step instanceof AbstractContextEditingStep && !GloopUtil.isAsync(step)) {
            AbstractContextEditingStep contextStep = (AbstractContextEditingStep)step;
            
            if (step instanceof InvokeStep && step.getLineNumber() == targetStep.getLineNumber() && includeSpecialProperties) {
                InvokeStep invokeStep = (InvokeStep)step;
                // Unlike the observable overload, a non-null output model is copied even when it
                // has no properties; its properties are moved under a new model named
                // GLOOP_OUTPUT.
                if (invokeStep.getOutputModel(false) != null) {
                    GloopModel invokeStepOutput = new GloopModel(GloopCoreConstants.GLOOP_OUTPUT);
                    invokeStepOutput.addChildren(invokeStep.getOutputModel(false).getGloopProperties());
                    outputContext.addChild(invokeStepOutput);
                }
            }
            
            // Identity decides whether declared variables are cloned into both contexts, with
            // removals applied, or placed uncloned into the output context only.
            if (contextStep != targetStep) {
                for (DeclaredVariable declaredVariable : new ArrayList<>(contextStep.getAddedVariables())) {
                    String[] path = declaredVariable.getPath();
                    
                    addDeclaredVariables(gloopResolver, declaredVariable, path, inputContext, true);
                    addDeclaredVariables(gloopResolver, declaredVariable, path, outputContext, true);
                }
                for (String[] path : contextStep.getRemovedVariables()) {
                    removeDeclaredVariable(gloopResolver, path, inputContext);
                    removeDeclaredVariable(gloopResolver, path, outputContext);
                }
                
            } else {
                for (DeclaredVariable declaredVariable : new ArrayList<>(contextStep.getAddedVariables())) {
                    String[] path = declaredVariable.getPath();
                    
                    addDeclaredVariables(gloopResolver, declaredVariable, path, outputContext, false);
                }
            }
        }
        
        // Same nesting and branch-skipping rules as the observable overload, with the fork and
        // random checks made on the runtime step itself.
        if (step != targetStep && step instanceof NestableStep && 
            (GloopUtil.isParent(step, targetStep) || 
                    (step instanceof ConcurrentStep && 
                            !GloopUtil.isAsync(step)))) {
            
            for (AbstractGloopStep child : GloopUtil.getChildren(step)) {
                // skip branches that do not lead to the target step
                if ((step instanceof ForkStep && child.getLineNumber() != targetStep.getLineNumber() && !GloopUtil.isParent(child, targetStep)) ||
                        ((step instanceof ConcurrentStep && !GloopUtil.isAsync(step)) || step instanceof RandomStep) && GloopUtil.isParent(step, targetStep) &&
                        child.getLineNumber() != targetStep.getLineNumber() && !GloopUtil.isParent(child, targetStep)) {
                    
                    continue;
                }
                if (child.isEnabled() && modifyContext(gloopResolver, inputContext, outputContext, child, targetStep, includeSpecialProperties)) {
                    return true;
                }
                if (child == targetStep) return true;
            }
        }
        
        if (step == targetStep) return true;
        
        return false;
    }
    
    /**
     * Adds a declared variable's objects to the observable model at the given dotted path, or at
     * the model root when the path is blank. With clone set, read-only copies are added; without
     * it the original objects themselves are moved in. Each object placed in a list gets that
     * model as parent and the declared variable as declared parent. Returns false only when the
     * path does not resolve to a model property.
     */
    private static boolean addDeclaredVariables(GloopResolver gloopResolver, DeclaredVariableObservable declaredVariable, String path, GloopModelObservable model, boolean clone) {
        if (StringUtils.isBlank(path)) {
            if (clone) {
                for (GloopObjectObservable<?> object : declaredVariable.getVariables()) {
                    GloopObjectObservable<?> cloned = GloopObservableFactory.clone(gloopResolver, object);
                    
                    cloned.setReadOnly(true);
                    cloned.setDeclaredParent(declaredVariable);
                    cloned.setParent(model);
                    model.getProperties().add(cloned);
                }
            } else {
                model.getProperties().addAll(declaredVariable.getVariables());
                declaredVariable.getVariables().forEach(v -> {
                    v.setDeclaredParent(declaredVariable);
                    v.setParent(model);
                });
            }
            return true;
            
        } else {
            Optional<GloopPropertyObservable> match = GloopUtil.findPropertyByPath(gloopResolver, model, path);
            if (match.isPresent() && match.get() instanceof GloopModelObservable) {
                GloopModelObservable parent = (GloopModelObservable)match.get();
                if (clone) {
                    // For a reference model, a variable whose name already exists is not added
                    // again; the existing child is only tagged with the declared variable, so a
                    // declared "id" on a referenced model that already has "id" leaves one "id".
                    if (parent.isReferenceProperty()) {
                        for (GloopObjectObservable<?> object : declaredVariable.getVariables()) {
                            if (GloopUtil.containsProperty(parent, object.getName())) {
                                GloopUtil.findPropertyByPath(gloopResolver, model, path + "." + object.getName())
                                    .ifPresent(child -> {
                                        if (child instanceof GloopObjectObservable) {
                                            ((GloopObjectObservable<?>)child).setDeclaredParent(declaredVariable);
                                        }
                                    });
                            } else {
                                GloopObjectObservable<?> cloned = GloopObservableFactory.clone(gloopResolver, object);
                                
                                cloned.setReadOnly(true);
                                cloned.setParent(parent);
                                cloned.setDeclaredParent(declaredVariable);
                                parent.getProperties().add(cloned);
                            }
                        }
                    } else {
                        for (GloopObjectObservable<?> object : declaredVariable.getVariables()) {
                            GloopObjectObservable<?> cloned = GloopObservableFactory.clone(gloopResolver, object);
                            
                            cloned.setReadOnly(true);
                            cloned.setParent(parent);
                            cloned.setDeclaredParent(declaredVariable);
                            parent.getProperties().add(cloned);
                        }
                    }
                } else {
                    // Without cloning, a reference model skips objects already in its list,
                    // checked with contains, while a plain model takes all variables even if names
                    // repeat.
                    if (parent.isReferenceProperty()) {
                        List<GloopObjectObservable<?>> children = parent.getProperties();
                        for (GloopObjectObservable<?> object : declaredVariable.getVariables()) {
                            if (!children.contains(object)) {
                                children.add(object);
                                object.setDeclaredParent(declaredVariable);
                                object.setParent(parent);
                            }
                        }
                    } else {
                        parent.getProperties().addAll(declaredVariable.getVariables());
                        declaredVariable.getVariables().forEach(v -> {
                            v.setDeclaredParent(declaredVariable);
                            v.setParent(parent);
                        });
                    }
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Runtime-object version: adds clones or the originals at the model root for a null or empty
     * path, otherwise to the model found at the path through findGloopObject. No read-only, parent
     * or declared-parent bookkeeping is done here. Returns false when the path is missing or ends
     * at a non-model object.
     */
    private static boolean addDeclaredVariables(GloopResolver gloopResolver, DeclaredVariable declaredVariable, String[] path, GloopModel model, boolean clone) {
        if (path == null || path.length <= 0) {
            if (clone) {
                for (GloopObject<?> object : declaredVariable.getVariables()) {
                    GloopObject<?> cloned = (GloopObject<?>)object.clone();
                    model.addChild(cloned);
                }
            } else {
                model.addChildren(declaredVariable.getVariables());
            }
            return true;
            
        } else {
            Optional<GloopObject<?>> match = findGloopObject(gloopResolver, model, path, 0);
            if (match.isPresent() && match.get() instanceof GloopModel) {
                GloopModel parent = (GloopModel)match.get();
                if (clone) {
                    for (GloopObject<?> object : declaredVariable.getVariables()) {
                        GloopObject<?> cloned = (GloopObject<?>)object.clone();
                        parent.addChild(cloned);
                    }
                } else {
                    parent.addChildren(declaredVariable.getVariables());
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Removes the object at the dotted path from its parent's property list. Returns true whenever
     * the path resolves, even when the object has no parent and nothing is removed; the casts
     * assume the match is an object property and its parent a model.
     */
    private static boolean removeDeclaredVariable(GloopResolver gloopResolver, String path, GloopModelObservable model) {
        Optional<GloopPropertyObservable> match = GloopUtil.findPropertyByPath(gloopResolver, model, path);
        if (match.isPresent()) {
            GloopObjectObservable<?> object = (GloopObjectObservable<?>)match.get();
            if (object.getParent() != null) {
                ((GloopModelObservable)object.getParent()).getProperties().remove(object);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Array-path version built on findGloopObject; an empty path matches the model itself, which
     * is then removed from its own parent if it has one.
     */
    private static boolean removeDeclaredVariable(GloopResolver gloopResolver, String[] path, GloopModel model) {
        Optional<GloopObject<?>> match = findGloopObject(gloopResolver, model, path, 0);
        if (match.isPresent()) {
            GloopObject<?> object = match.get();
            if (object.getParent() != null) {
                ((GloopModel)object.getParent()).removeChild(object);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Resolves path[index..] against the model's children by exact name, one segment per recursion
     * level; callers start at index 0. The last segment may match any object, a model included,
     * while an intermediate segment must match a model. For {"a","b"}, child "a" must be a model
     * containing "b"; if "a" is an integer the result is empty.
     */
    public static Optional<GloopObject<?>> findGloopObject(GloopResolver gloopResolver, GloopModel model, String[] path, int index) {
        // An empty path returns the model itself whatever the index.
        if (path.length == 0) return Optional.of(model);
        
        try {
            // A referenced model whose content is not loaded yet is resolved first so its children
            // can be searched; a failure is logged and the search goes on over whatever children
            // are present.
            if (model.isReference() && !model.isReferenceModelLoaded()) {
                model.resolveModel(gloopResolver);
            }
        } catch (Exception e) {
            logger.error("Failed to resolve model with reference '" + model.getReference() + "'", e);
        }
        
        @SuppressWarnings("rawtypes")
        ArrayList<GloopObject> children = new ArrayList<GloopObject>(model.getGloopProperties());

        GloopObject<?> value = null;
        
        // The first child with a matching name wins; later children with the same name are never
        // reached.
        String name = path[index];
        for (GloopObject<?> child : children) {
            if (Objects.equals(child.getName(), name)) {
                value = child;
                break;
            }
        }
        
        // value stays null when no child matched, which fails both instanceof checks and yields an
        // empty result.
        if (path.length - 1 == index && value instanceof GloopObject) {
            return Optional.of((GloopObject<?>)value);
            
        } else if (value instanceof GloopModel) {
            // Each nested model on the path goes through the same reference loading, so a deep
            // path can trigger several resolutions.
            return findGloopObject(gloopResolver, (GloopModel) value, path, ++index);
        }
        
        return Optional.empty();
    }
    
    /**
     * Observable counterpart: reference content is loaded through the factory instead of resolving
     * the model, and children come from GloopUtil.getChildrenList; matching and recursion follow
     * the same rules as the overload above.
     */
    public static Optional<GloopObjectObservable<?>> findGloopObject(GloopResolver gloopResolver, GloopModelObservable model, String[] path, int index) {
        if (path.length == 0) return Optional.of(model);
        
        try {
            if (model.getGloopObject().isReference() && !model.getGloopObject().isReferenceModelLoaded()) {
                GloopObservableFactory.loadReferenceProperties(gloopResolver, false, model);
            }
        } catch (Exception e) {
            logger.error("Failed to resolve model with reference '" + model.getReference() + "'", e);
        }
        
        List<GloopPropertyObservable> children = GloopUtil.getChildrenList(model);

        Object value = null;
        
        String name = path[index];
        for (GloopPropertyObservable child : children) {
            if (Objects.equals(child.getName(), name)) {
                value = child;
                break;
            }
        }
        
        // As above, a final segment matching a model returns that model, and a missing or
        // non-model intermediate segment gives an empty result.
        if (path.length - 1 == index && value instanceof GloopObjectObservable) {
            return Optional.of((GloopObjectObservable<?>)value);
            
        } else if (value instanceof GloopModelObservable) {
            return findGloopObject(gloopResolver, (GloopModelObservable) value, path, ++index);
        }
        
        return Optional.empty();
    }
}
