/*
 * Builds observable wrappers around Gloop data objects, services and steps, turning a tree of
 * GloopObjects or Steps into a matching tree of observables. The object make dispatches on runtime
 * type and, for models and arrays, calls loadProperties, loadReferenceProperties and
 * loadArrayItems, which call make again for each child with the new observable as parent. The
 * service and step makes walk steps the same way, with loadSteps, loadMaplines, loadModels and
 * loadDeclaredVariables filling the child lists. Each load method returns early when its list is
 * already filled, otherwise adds children and calls the matching bind method last. Many entries
 * first install the resolver globally through Gloop.setResolver, which is shared static state.
 */
package io.toro.coder.gloop.core.model;

import static com.google.common.base.Preconditions.checkNotNull;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.Gloop;
import io.toro.gloop.object.GloopObjectRegistry;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopChar;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopNumber;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.StepUtils;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepChild;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;
import io.toro.gloop.service.step.expression.AbstractExpressionStep;
import io.toro.gloop.service.step.expression.ExpressionStep;
import io.toro.gloop.service.step.gloovy.GloovyStep;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;
import io.toro.gloop.service.step.invoke.InvokeStep;
import io.toro.gloop.service.step.iterate.IterateStep;
import io.toro.gloop.service.step.map.MapStep;
import io.toro.gloop.service.step.mapline.MaplineStep;
import io.toro.gloop.service.step.nestable.NestableExpressionStep;
import io.toro.gloop.service.step.nestable.NestableStep;
import io.toro.gloop.service.step.set.SetStep;
import io.toro.gloop.service.step.whilestep.WhileStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GloopObservableFactory {
  private static final Logger logger = LoggerFactory.getLogger(GloopOperationFactory.class);

  /**
   * Step types the built-in branches of the step make leave unmatched are offered to the factories
   * this manager supplies, in their order.
   */
  private static final StepObservableFactoryExtensionManager STEP_OBSERVABLE_FACTORIES =
      new StepObservableFactoryExtensionManager();

  /**
   * Private constructor: the class is only used through its static methods.
   */
  private GloopObservableFactory() {}

  /**
   * Wraps one GloopObject in the observable subclass for its runtime type; anything matching no
   * branch gets a plain GloopObjectObservable. Models always get their own properties, but get
   * reference properties only when the model is not a reference model, loadReference is true, or
   * its reference model is already loaded. Example: an unloaded reference model with loadReference
   * false gets its properties but no reference properties, so nothing is resolved yet.
   */
  public static GloopObjectObservable<?> make(
      GloopResolver gloopResolver,
      boolean loadReference,
      GloopObjectObservable<?> parent,
      GloopObject<?> gloopObject) {
    // The resolver is set as global state before any child work, since nested make calls and model
    // resolution run after this point.
    Gloop.setResolver(checkNotNull(gloopResolver, "null gloopResolver"));

    GloopObjectObservable<?> objectObservable = null;
    if (gloopObject instanceof GloopString) {
      objectObservable = new GloopStringObservable(parent, (GloopString) gloopObject);
    } else if (gloopObject instanceof GloopChar) {
      objectObservable = new GloopCharObservable(parent, (GloopChar) gloopObject);
    } else if (gloopObject instanceof GloopNumber) {
      objectObservable = new GloopNumberObservable(parent, (GloopNumber) gloopObject);
    } else if (gloopObject instanceof GloopDate) {
      objectObservable = new GloopDateObservable(parent, (GloopDate) gloopObject);
    } else if (gloopObject instanceof GloopObjectObject) {
      objectObservable = new GloopObjectObjectObservable(parent, (GloopObjectObject) gloopObject);
    } else if (gloopObject instanceof GloopModel) {
      GloopModelObservable modelObservable = new GloopModelObservable(parent, (GloopModel) gloopObject);
      loadProperties(gloopResolver, loadReference, modelObservable);
      if (!modelObservable.isReferenceModel()
          || loadReference
          || modelObservable.getGloopObject().isReferenceModelLoaded()) {
        loadReferenceProperties(gloopResolver, loadReference, modelObservable);
      }
      objectObservable = modelObservable;
    } else {
      objectObservable = new GloopObjectObservable<>(parent, gloopObject);
    }
    // Any kind of object, models included, can be an array; its items are wrapped only after the
    // element itself is built.
    if (objectObservable.isArray()) {
      loadArrayItems(gloopResolver, loadReference, objectObservable);
    }
    return objectObservable;
  }

  /**
   * Builds an exception model from the library helper and wraps it under parent. The parent link
   * is set on the raw model too, so both the raw and the observable tree point to the parent. The
   * cast holds because make returns a GloopModelObservable for every GloopModel.
   */
  public static GloopModelObservable makeGloopExceptionModel(GloopObjectObservable<?> parent) {
    GloopModel exceptionModel = GloopObjectUtils.buildExceptionModel(null, null);
    exceptionModel.setParent(parent.getGloopObject());
    // An empty resolver with loadReference false is passed, so no reference model is resolved
    // while building it.
    return (GloopModelObservable) make(
        CoderGloopResolver.empty(),
        false,
        parent,
        exceptionModel);
  }

  /**
   * Wraps a new integer named by the index constant under parent; makeGloopCount below does the
   * same with the count constant.
   */
  public static GloopObjectObservable<?> makeGloopIndex(GloopObjectObservable<?> parent) {
    return make(
        CoderGloopResolver.empty(),
        false,
        parent,
        new GloopInteger(GloopCoreConstants.GLOOP_INDEX));
  }

  public static GloopObjectObservable<?> makeGloopCount(GloopObjectObservable<?> parent) {
    return make(
        CoderGloopResolver.empty(),
        false,
        parent,
        new GloopInteger(GloopCoreConstants.GLOOP_COUNT));
  }

  /**
   * Wraps an input or output model as the context of an invokeable. Only its own properties are
   * loaded, with loadReference false, and reference properties are not loaded here at all.
   */
  public static InvokeableContextObservable makeInvokeableContext(
      GloopResolver gloopResolver,
      InvokeableObservable<?> parentInvokeable,
      GloopModel context) {
    InvokeableContextObservable invokeableContext = new InvokeableContextObservable(parentInvokeable,
        context);
    loadProperties(gloopResolver, false, invokeableContext);
    return invokeableContext;
  }

  /**
   * Fills the model's property list at most once: a non-empty list means it was loaded before, so
   * a second call does nothing. Each property from getGloopProperties(false) is wrapped by make
   * with this model as parent.
   */
  public static void loadProperties(
      GloopResolver gloopResolver,
      boolean loadReference,
      GloopModelObservable modelObservable) {
    if (!modelObservable.getProperties().isEmpty()) {
      return;
    }
    Gloop.setResolver(checkNotNull(gloopResolver, "null gloopResolver"));

    // The filling is handed to bindProperties as a callback rather than run directly here.
    modelObservable.bindProperties(() ->
      modelObservable.getGloopObject().getGloopProperties(false).stream()
          .forEach(gloopObject ->
              modelObservable.getProperties().add(
                  make(
                      gloopResolver,
                      loadReference,
                      modelObservable,
                      gloopObject))));
  }

  /**
   * Fills reference properties at most once. If the model's reference model is not loaded yet, it
   * is resolved first with the given resolver, which must not be null; because of the early
   * return, a second call neither resolves nor adds anything.
   */
  public static void loadReferenceProperties(
      GloopResolver gloopResolver,
      boolean loadReference,
      GloopModelObservable modelObservable) {
    if (!modelObservable.getReferenceProperties().isEmpty()) {
      return;
    }

    if (!modelObservable.getGloopObject().isReferenceModelLoaded()) {
      modelObservable.getGloopObject().resolveModel(checkNotNull(gloopResolver, "null gloopResolver"));
    }
    modelObservable.bindReferenceProperties(() ->
      modelObservable.getGloopObject().getReferenceProperties().stream()
          .forEach(gloopObject -> {
            if (gloopObject instanceof GloopModel) {
              modelObservable.getReferenceProperties().add(make(
                    gloopResolver,
                    loadReference,
                    modelObservable,
                    (GloopModel) gloopObject));
            } else {
              modelObservable.getReferenceProperties().add(make(
                  gloopResolver,
                  loadReference,
                  modelObservable,
                  gloopObject));
            }
          }));
  }

  /**
   * Each GloopObject value gets a full observable built by make with this observable as parent;
   * any other value is added as it is. When the value list is null nothing is added, but
   * bindArrayItems still runs.
   */
  public static void loadArrayItems(
      GloopResolver gloopResolver,
      boolean loadReference,
      GloopObjectObservable<?> objectObservable) {
    List<?> values = objectObservable.getArrayValues();
    if (values != null) {
      for (Object value : values) {
        if (value instanceof GloopObject) {
          objectObservable.addArrayItem(make(
              gloopResolver,
              loadReference,
              objectObservable,
              (GloopObject) value));
        } else {
          objectObservable.addArrayItem(value);
        }
      }
    }
    objectObservable.bindArrayItems();
  }

  /**
   * Copies a property observable into a new observable with no parent. Object observables and
   * array items are handled; any other property gives null.
   */
  public static <T extends GloopPropertyObservable> T clone(
      GloopResolver gloopResolver,
      T property) {
    Gloop.setResolver(checkNotNull(gloopResolver, "null gloopResolver"));

    if (property instanceof GloopObjectObservable) {
      GloopObjectObservable<?> object = (GloopObjectObservable) property;
      GloopObject<?> cloned = null;
      if (object.getGloopObject() instanceof GloopModel) {
        cloned = ((GloopModel) object.getGloopObject()).cloneWithReference();
      } else {
        cloned = (GloopObject) object.getGloopObject().clone();
      }
      ((GloopObject) cloned).setValue(property.getValue());

      // Built with loadReference false, which skips reference properties for an unloaded reference
      // model, so they are loaded explicitly next, resolving the reference when needed.
      GloopObjectObservable<?> clonedObservable= make(gloopResolver, false, null, cloned);
      if (clonedObservable instanceof GloopModelObservable) {
        loadReferenceProperties(gloopResolver, false, (GloopModelObservable) clonedObservable);
      }
      return (T) clonedObservable;
    } else if (property instanceof GloopArrayItem) {
      GloopArrayItem item = (GloopArrayItem) property;
      Object value = item.getRawValue();
      if (value instanceof GloopModelObservable) {
        value = clone(gloopResolver, (GloopModelObservable) value);
      }
      return (T) new GloopArrayItem(null, value);
    }
    return null;
  }

  /**
   * Changes an object's type: takes the object the registry returns for the type name, copies the
   * shared settings (name, comments, null and array rules, array sizes, namespace, required flag,
   * validation and output expressions) onto it, and wraps it with no parent. The value and
   * children of the original are not carried over.
   */
  public static GloopObjectObservable<?> convertTo(
      GloopObjectObservable<?> object,
      String type) {
    GloopObject<?> converted =
        GloopObjectRegistry.getRegisteredObjectByType(type);

    converted.setName(object.getName());
    converted.setComments(object.getComments());
    converted.setAllowNull(object.isAllowNull());
    converted.setArray(object.isArray());
    converted.setMinArraySize(object.getMinArraySize());
    converted.setMaxArraySize(object.getMaxArraySize());
    converted.setNamespaceUri(object.getNamespaceUri());
    converted.setRequired(object.isRequired());
    converted.setValidationExpression(object.getValidateExression());
    converted.setOutputExpression(object.getOutputExression());

    return make(CoderGloopResolver.empty(), false, null, converted);
  }

  /**
   * Builds a service observable: each top-level step is wrapped with the service as parent and the
   * step list bound, then the input and output models are wrapped as invokeable contexts. Only
   * GloopService is handled; any other AbstractGloopService gives null.
   */
  public static <T extends AbstractGloopService> AbstractGloopServiceObservable<T> make(
      GloopResolver gloopResolver,
      T abstractGloopService) {
    Gloop.setResolver(checkNotNull(gloopResolver, "null gloopResolver"));

    if (abstractGloopService instanceof GloopService) {
      GloopService gloopService = (GloopService) abstractGloopService;
      GloopServiceObservable gloopServiceObservable =
          new GloopServiceObservable(gloopService);
      for (Step step : gloopService.getSteps()) {
        gloopServiceObservable.getSteps().add(make(gloopResolver, gloopServiceObservable, step));
      }
      gloopServiceObservable.bindSteps();
      gloopServiceObservable.setInputModel(
          makeInvokeableContext(gloopResolver, gloopServiceObservable, abstractGloopService.getInput()));
      gloopServiceObservable.setOutputModel(
          makeInvokeableContext(gloopResolver, gloopServiceObservable, abstractGloopService.getOutput()));
      return (AbstractGloopServiceObservable<T>) gloopServiceObservable;
    }
    return null;
  }

  /**
   * Unmatched step types, and InvokeSteps other than the three handled here, go to the first
   * contributed StepObservableFactory that supports them, else give null.
   */
  @SuppressWarnings("unchecked")
  public static <S extends StepObservable<?>> S make(
      GloopResolver gloopResolver,
      InvokeableObservable<?> parent,
      Step step) {
    StepObservable<?> stepObservable = null;
    // Nestable steps get their children through loadSteps, which calls back into this method, so
    // the whole subtree is built recursively.
    if (step instanceof NestableStep) {
      NestableStepObservable<?> nestableStepObservable = null;
      if (step instanceof WhileStep) {
        nestableStepObservable = new WhileStepObservable(parent, (WhileStep) step);
      } else if (step instanceof IterateStep) {
        nestableStepObservable = new IterateStepObservable(parent, (IterateStep) step);
      } else if (step instanceof BlockStep) {
        nestableStepObservable = new BlockStepObservable(parent, (BlockStep) step);
      } else if (step instanceof NestableExpressionStep) {
        nestableStepObservable =
            new NestableExpressionStepObservable(parent, (NestableExpressionStep) step);
      } else if (step instanceof BlockStepChild) {
        // This branch requires the parent to be a BlockStepObservable, otherwise the cast throws;
        // loadSteps reaches it for catch and finally children.
        nestableStepObservable = new BlockStepChildObservable((BlockStepObservable) parent,
                (BlockStepChild) step);
      } else if (step instanceof ConcurrentStep) {
        nestableStepObservable = new ConcurrentStepObservable(parent, (ConcurrentStep) step);
      } else {
        nestableStepObservable = new NestableStepObservable(parent, (NestableStep) step);
      }
      if (nestableStepObservable != null) {
        loadSteps(gloopResolver, nestableStepObservable);
        stepObservable = nestableStepObservable;
      }
    } else if (step instanceof AbstractContextEditingStep) {
      AbstractContextEditingStepObservable<?> contextEditingStepObservable = null;
      if (step instanceof GloovyStep) {
        contextEditingStepObservable = new GloovyStepObservable(parent, (GloovyStep) step);
      } else if (step instanceof MapStep) {
        MapStepObservable mapStepObservable = new MapStepObservable(parent, (MapStep) step);
        loadMaplines(gloopResolver, mapStepObservable);
        contextEditingStepObservable = mapStepObservable;
      } else if (step instanceof InvokeStep) {
        InvokeStepObservable<?> invokeStepObservable = null;
        if (step instanceof InvokeCodeStep) {
          invokeStepObservable = new InvokeCodeStepObservable(parent, (InvokeCodeStep) step);
        } else if (step instanceof InvokeGloopStep) {
          invokeStepObservable = new InvokeGloopStepObservable(parent, (InvokeGloopStep) step);
        } else if (step instanceof InvokeFluxStep) {
          invokeStepObservable = new InvokeFluxStepObservable(parent, (InvokeFluxStep) step);
        }
        if (invokeStepObservable != null) {
          loadModels(gloopResolver, invokeStepObservable);
          loadMaplines(gloopResolver, invokeStepObservable);
          contextEditingStepObservable = invokeStepObservable;
        }
      }
      // Context-editing steps matching none of the inner branches, such as other InvokeStep kinds,
      // stay null here and fall through to the extension factories.
      if (contextEditingStepObservable != null) {
        loadDeclaredVariables(gloopResolver, contextEditingStepObservable);
        stepObservable = contextEditingStepObservable;
      }
    } else if (step instanceof SetStep) {
      stepObservable = new SetStepObservable(parent, (SetStep) step);
    } else if (step instanceof MaplineStep) {
      stepObservable = new MaplineStepObservable(parent, (MaplineStep) step);
    } else if (step instanceof AbstractExpressionStep) {
      stepObservable = new ExpressionStepObservableImpl(parent, (AbstractExpressionStep) step);
    }
    if (stepObservable == null) {
      // The first factory whose supports returns true builds the step; with no match the result is
      // null. The cast to S is unchecked, so a wrong target type fails only where the caller
      // assigns the result.
      stepObservable = STEP_OBSERVABLE_FACTORIES.getFactories().stream().filter(f -> f.supports(step))
          .findFirst().map(f -> f.make(gloopResolver, parent, step)).orElse(null);
    }
    return (S) stepObservable;
  }

  /**
   * Fills a nestable step's children at most once. For a block step, the try, catch and finally
   * children are set up first: the try child is built directly and handed the block's own step
   * list, while catch and finally go through make, reaching its BlockStepChild branch. Then every
   * child of the underlying step is wrapped and added.
   */
  public static void loadSteps(
      GloopResolver gloopResolver,
      NestableStepObservable<?> nestableStepObservable) {
    if (!nestableStepObservable.getSteps().isEmpty()) {
      return;
    }
    if (nestableStepObservable instanceof BlockStepObservable) {
      BlockStepObservable blockStepObservable = (BlockStepObservable) nestableStepObservable;
      BlockStep blockStep = blockStepObservable.getStep();

      blockStepObservable.setTryStep(
          new BlockStepChildObservable(
              blockStepObservable,
              blockStep.getBlockStepChild(),
              blockStepObservable.getSteps()));
      blockStepObservable.setCatchStep(
          (BlockStepChildObservable) make(
              gloopResolver,
              blockStepObservable,
              blockStep.getCatchStepChild()));
      blockStepObservable.setFinallyStep(
          (BlockStepChildObservable) make(
              gloopResolver,
              blockStepObservable,
              blockStep.getFinallyStepChild()));
    }
    // The loop runs over a copy of the children, so a change to the step's child list during make
    // does not disturb the iteration.
    for (Step step : new ArrayList<>(nestableStepObservable.getStep().getChildren())) {
      nestableStepObservable.getSteps().add(make(gloopResolver, nestableStepObservable, step));
    }
    nestableStepObservable.bindSteps();
  }

  /**
   * Wraps the invoke step's input and output models as contexts, but only the ones already loaded
   * on the step, so getInputModel(false) and getOutputModel(false) are read without loading. Any
   * exception ends the remaining setup and is swallowed, so the step is still built.
   */
  public static void loadModels(
      GloopResolver gloopResolver,
      InvokeStepObservable<?> invokeStep) {
    try {
      if (invokeStep.getStep().isInputModelLoaded()) {
        invokeStep.setInputModel(
            makeInvokeableContext(
                gloopResolver,
                invokeStep,
                invokeStep.getStep().getInputModel(false)));
      }
      if (invokeStep.getStep().isOutputModelLoaded()) {
        invokeStep.setOutputModel(
            makeInvokeableContext(
                gloopResolver,
                invokeStep,
                invokeStep.getStep().getOutputModel(false)));
      }
      // Both models are marked read-only after wrapping, including ones the observable already
      // held before this call.
      invokeStep.getInputModel().setReadOnly(true);
      invokeStep.getOutputModel().setReadOnly(true);
    } catch (Exception e) {}
  }

  /**
   * Wraps each added variable of the step once, then binds the list; a list that already has
   * entries is left as it is.
   */
  public static void loadDeclaredVariables(
      GloopResolver gloopResolver,
      AbstractContextEditingStepObservable<?> contextEditingStepObservable) {
    if (!contextEditingStepObservable.getDeclaredVariables().isEmpty()) {
      return;
    }

    for (DeclaredVariable declaredVariable :
        contextEditingStepObservable.getStep().getAddedVariables()) {
      contextEditingStepObservable.getDeclaredVariables().add(
          makeDeclaredVariable(gloopResolver, contextEditingStepObservable, declaredVariable));
    }
    contextEditingStepObservable.bindDeclaredVariables();
  }

  /**
   * Map step overload: wraps each line with the map step as parent. The cast holds because make
   * returns a MaplineStepObservable for every MaplineStep.
   */
  public static void loadMaplines(
      GloopResolver gloopResolver,
      MapStepObservable mapStepObservable) {
    if (!mapStepObservable.getLines().isEmpty()) {
      return;
    }

    for (MaplineStep step : mapStepObservable.getStep().getLines()) {
      mapStepObservable.getLines().add(
          (MaplineStepObservable) make(gloopResolver, mapStepObservable, step));
    }
    mapStepObservable.bindLines();
  }

  /**
   * Invoke overload: the early return fires if either list has entries, so inputs and outputs are
   * filled together or not at all, inputs first, then one bindLines call.
   */
  public static void loadMaplines(
      GloopResolver gloopResolver,
      InvokeStepObservable<?> invokeStepObservable) {
    if (!invokeStepObservable.getInputLines().isEmpty() || !invokeStepObservable.getOutputLines().isEmpty()) {
      return;
    }

    for (MaplineStep step : invokeStepObservable.getStep().getInputs()) {
      invokeStepObservable.getInputLines().add(
          (MaplineStepObservable) make(gloopResolver, invokeStepObservable, step));
    }
    for (MaplineStep step : invokeStepObservable.getStep().getOutputs()) {
      invokeStepObservable.getOutputLines().add(
          (MaplineStepObservable) make(gloopResolver, invokeStepObservable, step));
    }
    invokeStepObservable.bindLines();
  }

  /**
   * Each variable is wrapped with no parent and loadReference false; the link back to the declared
   * variable is set through setDeclaredParent instead of the parent argument.
   */
  public static DeclaredVariableObservable makeDeclaredVariable(
      GloopResolver gloopResolver,
      AbstractContextEditingStepObservable<?> contextStep,
      DeclaredVariable declaredVariable) {
    DeclaredVariableObservable declaredVariableObservable =
        new DeclaredVariableObservable(contextStep, declaredVariable);
    for (GloopObject<?> object : declaredVariable.getVariables()) {
      GloopObjectObservable<?> child = make(gloopResolver, false, null, object);
      declaredVariableObservable.getVariables().add(child);
      child.setDeclaredParent(declaredVariableObservable);
    }
    declaredVariableObservable.bindVariables();
    return declaredVariableObservable;
  }

  /**
   * Builds a default step of the given type name from a one-entry map and wraps it with an empty
   * resolver and no parent. Any failure is logged and gives null.
   */
  public static StepObservable<?> makeStepFromType(String type) {
    try {
      Step step =
          (Step) StepUtils.from(Collections.singletonMap("type", type));
      return make(CoderGloopResolver.empty(), null, step);
    }
    catch (Exception e) {
      logger.error("Failed to create a step for type '" + type + "'", e);
      return null;
    }
  }

  /**
   * Builds a new step of the target type and copies what both share: comments, enabled flag and
   * label always; evaluate flag and expression when both are expression steps; iterate settings
   * when both are iterate steps. On any failure the original observable is returned after logging,
   * so a caller cannot spot failure by checking for null.
   */
  public static StepObservable<?> convertTo(
      StepObservable<?> step,
      String type) {
    try {
      AbstractGloopStep convertedStep =
          (AbstractGloopStep) StepUtils.from(Collections.singletonMap("type", type));

      convertedStep.setComments(step.getComments());
      convertedStep.setEnabled(step.isEnabled());
      convertedStep.setLabel(step.getLabel());

      if (step.getStep() instanceof ExpressionStep && convertedStep instanceof ExpressionStep) {
        ExpressionStep fromStep = (ExpressionStep) step.getStep();
        ExpressionStep toStep = (ExpressionStep) convertedStep;

        GloopUtil.setEvaluate(toStep, fromStep.isEvaluate());
        GloopUtil.setExpression(toStep, fromStep.getExpression());
      }
      if (step.getStep() instanceof IterateStep && convertedStep instanceof IterateStep) {
        IterateStep fromStep = (IterateStep) step.getStep();
        IterateStep toStep = (IterateStep) convertedStep;

        toStep.setAppend(fromStep.getAppend());
        toStep.setCloseOutputCursor(fromStep.getCloseOutputCursor());
        toStep.setDelay(fromStep.getDelay());
        toStep.setOutput(fromStep.getOutput());

        // A WhileStep target takes only the output-side settings; input and input cursor closing
        // are copied only to other iterate step types.
        if (!(convertedStep instanceof WhileStep)) {
          toStep.setCloseInputCursor(fromStep.getCloseInputCursor());
          toStep.setInput(fromStep.getInput());
        }
      }

      StepObservable<?> converted = make(CoderGloopResolver.empty(), null, convertedStep);
      // The async flag lives on the observable, not the raw step, so it can only be copied after
      // wrapping.
      if (step instanceof AsyncableStep && converted instanceof AsyncableStep) {
        ((AsyncableStep) converted).setAsync(((AsyncableStep) step).isAsync());
      }
      return converted;
    } catch (Exception e) {
      logger.error(
          "Failed to convert step with type '"
              + step.getType()
              + "' to type '"
              + type + "'",
          e);
      return step;
    }
  }

  /**
   * Clones the underlying step and wraps the copy with no parent. For invoke-Gloop steps the
   * service, and for invoke-code steps the input and output models, are set from the original
   * after cloning, so the copy refers to the same service or model objects as the original.
   */
  public static <T extends StepObservable<?>> T clone(
      T step,
      GloopResolver gloopResolver) {
    Gloop.setResolver(checkNotNull(gloopResolver, "null gloopResolver"));

    Step clonedStep = null;
    if (step instanceof InvokeGloopStepObservable) {
      InvokeGloopStepObservable invokeGloopStep = (InvokeGloopStepObservable) step;

      InvokeGloopStep clone = (InvokeGloopStep) invokeGloopStep.getStep().clone();
      clone.setGloopService(invokeGloopStep.getStep().getGloopService());
      clonedStep = clone;
    } else if (step instanceof InvokeCodeStepObservable) {
      InvokeCodeStepObservable invokeCodeStep = (InvokeCodeStepObservable) step;

      InvokeCodeStep clone = (InvokeCodeStep) invokeCodeStep.getStep().clone();
      clone.setInputModel(invokeCodeStep.getStep().getInputModel(false));
      clone.setOutputModel(invokeCodeStep.getStep().getOutputModel(false));
      clonedStep = clone;
    } else {
      clonedStep = (Step) step.getStep().clone();
    }
    return (T) make(gloopResolver, null, clonedStep);
  }
}
