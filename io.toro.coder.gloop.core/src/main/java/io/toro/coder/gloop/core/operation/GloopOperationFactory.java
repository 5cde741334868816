/*
 * Builds Eclipse undoable operations that edit a Gloop service tree. It covers properties, array
 * items, steps and map lines, HTTP methods, and variables declared in context-editing steps.
 * Methods return either one concrete operation or a BatchOperation whose parts are added in the
 * order the edit needs, for example removing an item before inserting its replacement at an index
 * captured beforehand. Some work happens while building rather than when the operation runs: names
 * are made unique and set on children, wrapper labels and declared parents are set, and conflict
 * handlers are called. Moves of several items are split per parent, so each move operation only
 * handles siblings that share one parent.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.BlockStepChildObservable;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.step.block.BlockStepType;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.operations.IUndoableOperation;

/**
 * Contains static factory methods for creating {@link IUndoableOperation}s for Gloop models and steps.
 */
public abstract class GloopOperationFactory {

    /**
     * The private constructor, together with the abstract modifier, keeps the class from being
     * instantiated or subclassed outside this file, so only the static methods are used.
     */
    private GloopOperationFactory() {
    }

    //region PROPERTIES

    public static IUndoableOperation createAddGloopObject(GloopModelObservable parent,
                                                          GloopObjectObservable<?> child, int index) {
        // The name is fixed before the operation is built, so the AddGloopObjectOperation receives
        // a child that already carries its final name.
        String name = child.getName();
        if(name == null) {
            // A missing name falls back to the object's class label, with the first letter lowered
            // by Introspector.decapitalize and spaces removed. A label such as "Big Decimal"
            // becomes "bigDecimal". Decapitalize leaves a label unchanged when its first two
            // letters are capitals.
            name = Introspector.decapitalize(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass()))
                    .replaceAll(" ", "");
        }
        // The uniqueness check runs against the parent. This single-object form does not track
        // other children being added in the same edit; the batch form below does.
        name = GloopUtil.generateUniqueName(parent, name);
        child.setName(name);
        return new AddGloopObjectOperation(parent, child, index);
    }

    /**
     * Naming runs for all children before any operation is created. Each named child is appended
     * to the siblings list, so later children in the same call are made unique against earlier
     * ones as well as against existing children.
     */
    public static IUndoableOperation createAddGloopObjects(GloopModelObservable parent,
                                                           List<GloopObjectObservable<?>> children, int index) {
        List<GloopPropertyObservable> siblings = GloopUtil.getChildrenList(parent);
        children.forEach(child -> {
            String name = child.getName();
            if(name == null) {
                name = Introspector.decapitalize(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass()))
                        .replaceAll(" ", "");
            }
            name = GloopUtil.generateUniqueName(siblings, name);
            child.setName(name);
            siblings.add(child);
        });
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Gloop Object");
        // The post-increment gives the children consecutive positions. With index 2 and three
        // children, they are inserted at 2, 3 and 4 in list order.
        for(GloopObjectObservable<?> child : children) {
            opBuilder.addOperation(new AddGloopObjectOperation(parent, child, index++));
        }
        return opBuilder.build();
    }

    public static IUndoableOperation createDeleteGloopObject(GloopObjectObservable<?> object) {
        // The object's parent must be a GloopModelObservable, or the cast throws
        // ClassCastException.
        return new DeleteGloopObjectOperation((GloopModelObservable) object.getParent(), object);
    }

    public static IUndoableOperation createDeleteGloopObjects(List<GloopObjectObservable<?>> objects) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Delete Gloop Objects");
        // Each object gets its own delete operation built with that object's own parent, so
        // objects from different parents can be deleted in one batch.
        objects.forEach(object -> opBuilder.addOperation(new DeleteGloopObjectOperation((GloopModelObservable) object.getParent(), object)));
        return opBuilder.build();
    }

    public static IUndoableOperation createSetProperty(PropertyObservable propertyObservable,
                                        String propertyName, Object newValue) {
        // The old value is not given here; only the four-argument overload below passes one
        // explicitly.
        return new SetPropertyOperation(propertyObservable, propertyName, newValue);
    }

    public static IUndoableOperation createSetProperty(PropertyObservable propertyObservable,
                                                       String propertyName, Object oldValue, Object newValue) {
        return new SetPropertyOperation(propertyObservable, propertyName, oldValue, newValue);
    }

    public static IUndoableOperation createSetProperty(List<PropertyObservable> properties,
                                        String propertyName, Object newValue) {
        // The batch label names the property, for example "Set label". All listed properties
        // receive the same new value.
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Set " + propertyName);
        properties.forEach(property -> opBuilder.addOperation(createSetProperty(property, propertyName, newValue)));
        return opBuilder.build();
    }

    public static IUndoableOperation createMoveGloopObjects(List<GloopObjectObservable<?>> objects, String direction) {
        // With more than one object, the objects are grouped by parent, so each
        // MoveGloopObjectsOperation only moves siblings of one parent. Collectors.groupingBy
        // builds a HashMap, so the order of the groups in the batch is not the input order, while
        // each group keeps its input order. A null parent makes groupingBy throw. A single object,
        // or an empty list, goes straight to one operation.
        if(objects.size() > 1) {
            Map<Object, List<GloopObjectObservable<?>>> groups = objects.stream()
                    .collect(Collectors.groupingBy(GloopObjectObservable::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            groups.values().forEach(group -> builder.addOperation(new MoveGloopObjectsOperation(group, direction)));
            return builder.build();
        }
        return new MoveGloopObjectsOperation(objects, direction);
    }

    public static IUndoableOperation createMoveGloopObjects(GloopModelObservable targetParent,
                                                            List<GloopObjectObservable<?>> objects, GloopObjectObservable<?> targetSibling) {
        // Uses the same per-parent grouping as the direction-based move. Every group is given the
        // same target parent and target sibling.
        if(objects.size() > 1) {
            Map<Object, List<GloopObjectObservable<?>>> groups = objects.stream()
                    .collect(Collectors.groupingBy(GloopObjectObservable::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            groups.values().forEach(group -> builder.addOperation(new MoveGloopObjectsOperation(targetParent, group, targetSibling)));
            return builder.build();
        }
        return new MoveGloopObjectsOperation(targetParent, objects, targetSibling);
    }
    //endregion

    //region ARRAY ITEM

    public static AddArrayItemOperation createAddArrayItem(GloopResolver gloopResolver,
            GloopObjectObservable<?> parent, int index) {
        // The value stays null unless the parent is a model. In that case the element is an
        // observable built from a clone of the parent's model with the array flag cleared, so the
        // new item has the model's shape but is a single value rather than an array.
        Object value = null;
        if(parent instanceof GloopModelObservable) {
            GloopModelObservable model = (GloopModelObservable) parent;
            GloopModel clonedModel = (GloopModel) model.getGloopObject().clone();
            // Clearing the flag affects only the clone, so the parent model stays an array.
            clonedModel.setArray(false);
            value = GloopObservableFactory.make(CoderGloopResolver.empty(), false, model, clonedModel);
        }
        GloopArrayItem item = new GloopArrayItem(parent, value);
        return new AddArrayItemOperation(parent, index, item);
    }

    public static IUndoableOperation createAddArrayItems(GloopObjectObservable<?> parent,
            List<GloopArrayItem> items, int index) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Elements");
        // Items are inserted at consecutive indexes starting from index, in list order.
        for(GloopArrayItem item : items) {
            opBuilder.addOperation(new AddArrayItemOperation(parent, index++, item));
        }
        return opBuilder.build();
    }

    public static AddArrayItemOperation createAddArrayItem(GloopResolver gloopResolver,
            GloopObjectObservable<?> parent) {
        // Passing the current item count as the index appends the new item. With three items it is
        // inserted at index 3.
        return createAddArrayItem(gloopResolver, parent, parent.getArrayItems().size());
    }

    public static IUndoableOperation createMoveArrayItems(GloopObjectObservable<?> targetParent,
                                                          List<GloopArrayItem> objects, GloopPropertyObservable targetSibling) {
        // Groups items by their parent array before moving, as with the object moves. Group order
        // follows HashMap iteration, and a single item skips the batch.
        if(objects.size() > 1) {
            Map<Object, List<GloopArrayItem>> groups = objects.stream()
                    .collect(Collectors.groupingBy(GloopArrayItem::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            groups.values().forEach(group -> builder.addOperation(new MoveArrayItemOperation(targetParent, group, targetSibling)));
            return builder.build();
        }
        return new MoveArrayItemOperation(targetParent, objects, targetSibling);
    }

    public static IUndoableOperation createMoveArrayItems(List<GloopArrayItem> objects, String direction) {
        if(objects.size() > 1) {
            // Uses the same grouping as the targeted array move, but each group moves one step in
            // the given direction inside its own parent.
            Map<Object, List<GloopArrayItem>> groups = objects.stream()
                    .collect(Collectors.groupingBy(GloopArrayItem::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            groups.values().forEach(group -> builder.addOperation(new MoveArrayItemOperation(group, direction)));
            return builder.build();
        }
        return new MoveArrayItemOperation(objects, direction);
    }

    public static IUndoableOperation createDeleteArrayItem(GloopObjectObservable<?> parent,
            GloopArrayItem item) {
        return new DeleteArrayItemOperation(parent, item);
    }
    //endregion

    //region CONVERT OBJECT

    public static IUndoableOperation createConvertTo(GloopObjectObservable<?> object, String type) {
        // StringUtils.capitalize only raises the first letter, so a type of "string" gives the
        // label "Convert To String".
        String label = "Convert To " + StringUtils.capitalize(type);
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder(label);
        // The object's parent must be a GloopModelObservable. The converted copy is made now,
        // while building, from the object as it currently is.
        GloopModelObservable parent = (GloopModelObservable) object.getParent();
        GloopObjectObservable<?> convertedObject = GloopObservableFactory.convertTo(object, type);
        // A child of a declared variable is also swapped in that variable's list. The old entry is
        // removed with the false flag, as in the other removal uses in this class, and the
        // converted object is inserted at the captured index, so its position in the declared list
        // is kept.
        if(GloopUtil.isDeclaredVariableChildren(object)) {
            DeclaredVariableObservable declaredVariable = GloopUtil.getDeclaredVariableParent(object);
            convertedObject.setDeclaredParent(declaredVariable);
            int index = declaredVariable.getVariables().indexOf(object);
            opBuilder.addOperation(new ModifyListOperation<>(label, declaredVariable.getVariables(), object, false));
            opBuilder.addOperation(new ModifyListOperation<>(label, declaredVariable.getVariables(), convertedObject, index));
        }
        // The position is read before any operation runs. The converted object is then added at
        // that same index after the delete, which leaves it where the original stood among the
        // parent's properties.
        int index = parent.getProperties().indexOf(object);
        opBuilder.addOperation(new DeleteGloopObjectOperation(parent, object));
        opBuilder.addOperation(new AddGloopObjectOperation(parent, convertedObject, index));
        return opBuilder.build();
    }

    /**
     * Each object is converted through the single-object method, so each conversion is nested as
     * its own batch in list order.
     */
    public static IUndoableOperation createConvertTo(List<GloopObjectObservable<?>> objects,
                                                     String type) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Convert To");
        objects.forEach(object -> opBuilder.addOperation(createConvertTo(object, type)));
        return opBuilder.build();
    }

    public static IUndoableOperation createConvertStepTo(StepObservable<?> step, String type) {
        // The index in the parent and the child list are both captured from the original step
        // before any operation is queued. The re-added children therefore keep their order,
        // starting at position 0 in the converted step.
        String label = "Convert To " + GloopCoreConstants.getStepTypeLabel(type);
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder(label);
        // The converted step is created at build time and is added at the original step's index
        // once the original is deleted.
        StepObservable<?> convertedStep = GloopObservableFactory.convertTo(step, type);
        InvokeableObservable<?> parent = step.getParent();
        int index = GloopUtil.getSteps(parent).indexOf(step);
        List<StepObservable<?>> stepChildren = GloopUtil.getSteps(step);
        //Remove the children before the parent step is removed
        if(GloopUtil.isParent(step)) opBuilder.addOperation(createDeleteSteps(stepChildren));
        opBuilder.addOperation(createDeleteStep(step));
        opBuilder.addOperation(createAddStep(parent, convertedStep, index));
        //Re-add the step children to the parent step after it is re-added
        if(GloopUtil.isParent(convertedStep)) opBuilder.addOperation(createAddSteps(convertedStep, stepChildren, 0));

        return opBuilder.build();
    }

    /**
     * Each step is converted separately, with its own nested batch, in list order.
     */
    public static IUndoableOperation createConvertStepTo(List<StepObservable<?>> steps, String type) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Convert To");
        steps.forEach(step -> opBuilder.addOperation(createConvertStepTo(step, type)));
        return opBuilder.build();
    }

    public static IUndoableOperation createCut(List<GloopPropertyObservable> properties) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Cut");
        // Read-only properties are skipped without any operation. Items that are neither Gloop
        // objects nor array items add nothing.
        properties.stream().filter(p -> !GloopUtil.isReadOnly(p)).forEach(property -> {
            if(property instanceof GloopObjectObservable) {
                GloopObjectObservable<?> gloopObject = (GloopObjectObservable<?>) property;
                // Objects under a declared variable are removed through the declared-object
                // delete, using the variable's owning step. If no declared variable is found, that
                // object gets no operation at all.
                if(GloopUtil.isDeclaredVariableChildren(gloopObject)) {
                    DeclaredVariableObservable declaredVariable = GloopUtil.getDeclaredVariableParent(gloopObject);
                    if(declaredVariable != null) opBuilder.addOperation(createDeleteDeclaredGloopObject(
                            declaredVariable.getParentStep(), Collections.singletonList(gloopObject)));
                }
                else opBuilder.addOperation(createDeleteGloopObject(gloopObject));
            }
            else if(property instanceof GloopArrayItem) {
                // Array items are deleted from their own parent array, so items from different
                // arrays can be cut together.
                GloopArrayItem item = (GloopArrayItem) property;
                opBuilder.addOperation(createDeleteArrayItem(item.getParent(), item));
            }
        });
        return opBuilder.build();
    }
    //endregion

    //region STEP

    public static IUndoableOperation createAddStep(InvokeableObservable<?> parent,
                                                   StepObservable<?> child, int index) {
        // When the target is a block-step child flagged as a try step, the step is added to that
        // child's parent instead of to the child.
        if(parent instanceof BlockStepChildObservable) {
            BlockStepChildObservable blockStepChild = (BlockStepChildObservable) parent;
            if(blockStepChild.isTryStep()) parent = blockStepChild.getParent();
        }
        return new AddStepOperation(parent, child, index);
    }

    public static IUndoableOperation createAddSteps(InvokeableObservable<?> parent,
                                                    List<StepObservable<?>> children, int index) {
        // Applies the same try-step redirect as the single-step add before the steps are added at
        // consecutive indexes from index.
        if(parent instanceof BlockStepChildObservable) {
            BlockStepChildObservable blockStepChild = (BlockStepChildObservable) parent;
            if(blockStepChild.isTryStep()) parent = blockStepChild.getParent();
        }
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Steps");
        for(StepObservable<?> child : children) {
            opBuilder.addOperation(new AddStepOperation(parent, child, index++));
        }
        return opBuilder.build();
    }

    public static IUndoableOperation createAddMaplineStep(List<MaplineStepObservable<?>> existingLines,
                                                          MaplineStepObservable<?> line) {
        // The true flag adds the line to the given list, matching the other add uses of
        // ModifyListOperation here. The label is built from the line's step type.
        return new ModifyListOperation<>("Add " + GloopCoreConstants.getStepTypeLabel(line.getType()),
                existingLines, line, true);
    }

    public static IUndoableOperation createAddMaplineSteps(List<MaplineStepObservable<?>> existingLines,
                                                           Collection<MaplineStepObservable<?>> newLines) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Map Lines");
        // Each line gets its own list operation, applied in the iteration order of the collection.
        for(MaplineStepObservable<?> mapline : newLines) {
            opBuilder.addOperation(createAddMaplineStep(existingLines, mapline));
        }
        return opBuilder.build();
    }

    public static IUndoableOperation createAddMaplineSteps(List<MaplineStepObservable<?>> existingLines,
                                                           List<MaplineStepObservable<?>> newLines,
                                                           BiFunction<MaplineStepObservable<?>,
                                                           MaplineStepObservable<?>, Boolean> conflictHandler) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Map Lines");
        // Duplicates among the new lines are dropped by their getToString value. The merge keeps
        // the first line, and the LinkedHashMap keeps input order, so A, B, A' with A' matching A
        // gives A, B. The result is the map's values view, so a remove on it drops the map entry.
        Collection<MaplineStepObservable<?>> filteredList = newLines.stream().collect(
                Collectors.toMap(MaplineStepObservable::getToString, Function.identity(), (u, v) -> u, LinkedHashMap::new)).values();
        //Replace conflicting maplines
        Map<MaplineStepObservable<?>, MaplineStepObservable<?>> conflicts = GloopUtil.getConflictingMaplines(existingLines, filteredList);
        // The handler is called while building, once per conflicting pair. True queues a delete of
        // the existing line ahead of the adds, so the new line replaces it. False drops the new
        // line instead. The handler must not return null, because unboxing it throws.
        conflicts.forEach((existingLine, newLine) -> {
            if(conflictHandler.apply(existingLine, newLine)) {
                opBuilder.addOperation(createDeleteMaplineStep(existingLine));
            }
            //Remove conflicting maplines that are already set
            else filteredList.remove(newLine);
        });
        // Only the lines left after conflict handling are added, after any deletes queued above.
        opBuilder.addOperation(createAddMaplineSteps(existingLines, filteredList));
        return opBuilder.build();
    }

    public static IUndoableOperation createUnloadProperty(List<String[]> paths, String[] path) {
        // Arrays.equals is supplied as the matcher because String[] equality is by reference, so
        // two equal paths held in different arrays would not match otherwise. The true flag adds
        // the path to the list.
        return new ModifyListOperation<>("Unload Property", paths, path, true, e -> Arrays.equals(path, e));
    }

    public static IUndoableOperation createReloadProperty(List<String[]> paths, String[] path) {
        // Uses the same Arrays.equals matcher; the false flag removes the matching path from the
        // list.
        return new ModifyListOperation<>("Reload Property", paths, path, false, e -> Arrays.equals(path, e));
    }

    public static IUndoableOperation createDeleteStep(StepObservable<?> step) {
        // Map lines do not use DeleteStepOperation. They are routed to the mapline delete, which
        // picks the list they belong to.
        if(step instanceof MaplineStepObservable<?>) return createDeleteMaplineStep((MaplineStepObservable<?>) step);
        return new DeleteStepOperation(step.getParent(), step);
    }

    public static IUndoableOperation createDeleteSteps(List<StepObservable<?>> steps) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Delete Steps");
        steps.forEach(step -> {
            // Repeats the routing of createDeleteStep for each step, so mixed lists of lines and
            // ordinary steps can be deleted together.
            if(step instanceof MaplineStepObservable<?>) opBuilder.addOperation(
                    createDeleteMaplineStep((MaplineStepObservable<?>) step));
            else opBuilder.addOperation(new DeleteStepOperation(step.getParent(), step));
        });
        return opBuilder.build();
    }

    public static IUndoableOperation createDeleteMaplineStep(MaplineStepObservable<?> step) {
        InvokeableObservable<?> parent = step.getParent();
        // The list is picked from the line's parent. A map step uses its lines. An invoke step
        // uses its input lines when its underlying inputs contain this line's step, and its output
        // lines otherwise. Any other parent type returns null.
        if(parent instanceof MapStepObservable) {
            return new DeleteMaplineStepOperation(((MapStepObservable) parent).getLines(), step);
        }
        else if(parent instanceof InvokeStepObservable) {
            InvokeStepObservable<?> invokeStep = (InvokeStepObservable<?>) parent;
            if(invokeStep.getStep().getInputs().contains(step.getStep())) {
                return new DeleteMaplineStepOperation(invokeStep.getInputLines(), step);
            }
            else return new DeleteMaplineStepOperation(invokeStep.getOutputLines(), step);
        }
        return null;
    }

    public static IUndoableOperation createDeleteMaplineSteps(List<MaplineStepObservable<?>> steps) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Delete Map lines");
        // Each entry comes from createDeleteMaplineStep, so a line whose parent is neither a map
        // nor an invoke step contributes null to the batch.
        steps.forEach(step -> opBuilder.addOperation(createDeleteMaplineStep(step)));
        return opBuilder.build();
    }

    public static IUndoableOperation createSetBlockType(BlockStepObservable blockStep, BlockStepType blockType) {
        return new SetBlockStepTypeOperation(blockStep, blockType);
    }

    public static IUndoableOperation createSetExpression(StepObservable<?> expressionStep, boolean evaluate,
                                                         String expression) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Edit Expression");
        // Both properties are returned as a single operation, with evaluate set before expression.
        opBuilder.addOperation(createSetProperty(expressionStep, "evaluate", evaluate));
        opBuilder.addOperation(createSetProperty(expressionStep, "expression", expression));
        return opBuilder.build();
    }

    public static IUndoableOperation createMoveSteps(List<StepObservable<?>> steps, String direction) {
        if(steps.size() > 1) {
            // Groups steps by parent so each MoveStepsOperation only shifts siblings. As with the
            // other groupings, group order follows HashMap iteration.
            Map<Object, List<StepObservable<?>>> groups = steps.stream()
                    .collect(Collectors.groupingBy(InvokeableObservable::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            groups.values().forEach(group -> builder.addOperation(new MoveStepsOperation(group, direction)));
            return builder.build();
        }
        return new MoveStepsOperation(steps, direction);
    }

    public static IUndoableOperation createMoveSteps(InvokeableObservable<?> targetParent,
                                                     List<StepObservable<?>> steps, InvokeableObservable<?> targetSibling) {
        // The try-step redirect is applied once, before grouping, so every group moves into the
        // same resolved target parent next to the same target sibling.
        if(targetParent instanceof BlockStepChildObservable) {
            BlockStepChildObservable blockStepChild = (BlockStepChildObservable) targetParent;
            if(blockStepChild.isTryStep()) targetParent = blockStepChild.getParent();
        }
        if(steps.size() > 1) {
            Map<Object, List<StepObservable<?>>> groups = steps.stream()
                    .collect(Collectors.groupingBy(InvokeableObservable::getParent));
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Move");
            for(List<StepObservable<?>> group : groups.values()) {
                builder.addOperation(new MoveStepsOperation(targetParent, group, targetSibling));
            }
            return builder.build();
        }
        return new MoveStepsOperation(targetParent, steps, targetSibling);
    }

    public static IUndoableOperation createWrapIn(List<StepObservable<?>> steps, String type) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder(
                "Wrap In " + GloopCoreConstants.getStepTypeLabel(type));
        // The list must not be empty, or get(0) throws. Math.max turns an indexOf of -1 into 0, so
        // if the first step is not found in its parent's steps, the wrapper goes to the front.
        StepObservable<?> firstChild = steps.get(0);
        int index = Math.max(0, GloopUtil.getSteps(firstChild.getParent()).indexOf(firstChild));
        StepObservable<?> wrapper = GloopObservableFactory.makeStepFromType(type);
        // Only a single wrapped step with a non-empty label gives that label to the wrapper. The
        // wrapper is set directly because it is not in the tree yet, while clearing the step's
        // label is queued as an undoable property change.
        if(steps.size() == 1) {
            StepObservable<?> wrappedStep = steps.get(0);
            if(StringUtils.isNotEmpty(wrappedStep.getLabel())) {
                wrapper.setLabel(wrappedStep.getLabel());
                opBuilder.addOperation(createSetProperty(wrappedStep, "label", null));
            }
        }
        // Inserting the wrapper at the first step's index places it directly before that step when
        // the MOVE_RIGHT move of the selected steps is applied.
        opBuilder.addOperation(createAddStep(firstChild.getParent(), wrapper, index));
        opBuilder.addOperation(createMoveSteps(steps, MoveOperations.MOVE_RIGHT));
        return opBuilder.build();
    }

    public static IUndoableOperation createWrapIn(List<StepObservable<?>> steps, NestableStepObservable<?> parentStep) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder(
                "Wrap In " + GloopCoreConstants.getStepTypeLabel(parentStep.getType()));
        // Works like the type-based wrap, but uses the given nestable step as the wrapper and
        // moves no label.
        StepObservable<?> firstChild = steps.get(0);
        int index = Math.max(0, GloopUtil.getSteps(firstChild.getParent()).indexOf(firstChild));
        opBuilder.addOperation(createAddStep(firstChild.getParent(), parentStep, index));
        opBuilder.addOperation(createMoveSteps(steps, MoveOperations.MOVE_RIGHT));
        return opBuilder.build();
    }

    public static IUndoableOperation createCutSteps(List<StepObservable<?>> steps) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Cut");
        // Each step goes through createDeleteStep, so map lines in the selection use the mapline
        // delete path.
        steps.forEach(step -> opBuilder.addOperation(createDeleteStep(step)));
        return opBuilder.build();
    }
    //endregion

    //region SERVICE

    public static IUndoableOperation createSetHttpMethods(AbstractGloopServiceObservable<?> gloopService,
                                                          Set<AbstractGloopServiceObservable.HttpMethod> httpMethods) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Set HTTP Methods");
        opBuilder.addOperation(GloopOperationFactory.createSetProperty(gloopService, "httpMethods",
                httpMethods));
        //Clear the body parameter if the body method is no longer set
        if(!GloopUtil.hasBodyMethods(httpMethods)) {
            // The empty string is queued after the methods change, so undoing the batch restores
            // both values.
            opBuilder.addOperation(GloopOperationFactory.createSetProperty(gloopService, "bodyParameter", ""));
        }
        return opBuilder.build();
    }
    //endregion

    //region DECLARE VARIABLES

    public static IUndoableOperation createDeclareGloopObject(GloopResolver gloopResolver,
                                                              GloopModelObservable targetParent,
                                                              GloopModelObservable outputModel,
                                                              AbstractContextEditingStepObservable<?> contextStep,
                                                              DeclaredVariableObservable declaredVariable,
                                                              GloopObjectObservable<?> declaredGloopObject) {
        // Delegates using the parent's current children as siblings and with addDeclaredVariable
        // set to true, so a lone declared object can add its variable to the step.
        return createDeclareGloopObject(targetParent, contextStep, declaredVariable, declaredGloopObject,
                GloopUtil.getChildrenList(targetParent), true);
    }

    /**
     * The name is made unique among siblings, which then take the object, so objects declared in
     * one batch get distinct names. The declared parent is set, and the variable added to the step,
     * only when the step does not hold that declared variable yet; a batch passes
     * addDeclaredVariable for its first object only, so the variable is added once.
     */
    private static IUndoableOperation createDeclareGloopObject(GloopModelObservable targetParent,
            AbstractContextEditingStepObservable<?> contextStep, DeclaredVariableObservable declaredVariable,
            GloopObjectObservable<?> declaredGloopObject, List<GloopPropertyObservable> siblings, boolean addDeclaredVariable) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder(
                "Declare " + GloopCoreConstants.getObjectClassLabel(declaredGloopObject.getGloopObject().getClass()));
        // The check reads the step's list at build time. Within one batch, every object still sees
        // the variable as absent, so every object gets the declared parent set.
        if(!contextStep.getDeclaredVariables().contains(declaredVariable)) {
            declaredGloopObject.setDeclaredParent(declaredVariable);
            if(addDeclaredVariable) {
                opBuilder.addOperation(new ModifyListOperation<>("Add Declared Property",
                        contextStep.getDeclaredVariables(), declaredVariable, true));
            }
        }
        String name = declaredGloopObject.getName();
        // Uses the same class-label fallback as createAddGloopObject: the label with its first
        // letter lowered and spaces removed.
        if(name == null) {
            name = Introspector.decapitalize(GloopCoreConstants.getObjectClassLabel(
                    declaredGloopObject.getGloopObject().getClass())).replaceAll(" ", "");
        }
        name = GloopUtil.generateUniqueName(siblings, name);
        declaredGloopObject.setName(name);
        siblings.add(declaredGloopObject);
        opBuilder.addOperation(new AddDeclaredGloopObjectOperation(targetParent, declaredGloopObject,
                declaredVariable, -1));
        return opBuilder.build();
    }

    public static IUndoableOperation createDeclareGloopObjects(GloopResolver gloopResolver,
                                                               GloopModelObservable contextModel,
                                                               AbstractContextEditingStepObservable<?> contextEditingStep,
                                                               GloopModelObservable targetParent,
                                                               List<GloopObjectObservable<?>> declaredObjects) {
        // The variable the target parent already belongs to is tried first. A parent with no
        // parent of its own, such as the root, gets an empty target path rather than a computed
        // one.
        DeclaredVariableObservable declaredVariable = GloopUtil.getDeclaredVariableParent(targetParent);
        String[] targetPath = targetParent.getParent() == null ? new String[0] :
                GloopUtil.getPath(targetParent, false);
        //If the declared variable is missing or doesn't exist in the context editing step, search for a
        // declared variable that has the same target path
        if(declaredVariable == null || !contextEditingStep.getDeclaredVariables().contains(declaredVariable)) {
            // For an invokeable-context target, the first variable with a null or empty target
            // path is taken. Otherwise the first variable whose path equals targetPath element by
            // element is taken.
            if(targetParent instanceof InvokeableContextObservable) {
                for(DeclaredVariableObservable dv : contextEditingStep.getDeclaredVariables()) {
                    if(dv.getTargetPath() == null || dv.getTargetPath().length == 0) {
                        declaredVariable = dv;
                        break;
                    }
                }
            }
            else {
                for(DeclaredVariableObservable dv : contextEditingStep.getDeclaredVariables()) {
                    if(Arrays.equals(dv.getTargetPath(), targetPath)) {
                        declaredVariable = dv;
                        break;
                    }
                }
            }
        }
        //If the declared variable does not exist in the context editing step,
        // create a new declared variable to store the declared objects
        if(declaredVariable == null || !contextEditingStep.getDeclaredVariables().contains(declaredVariable)) {
            // The new variable starts with the target path and an empty list. It is not yet in the
            // step, so the declare call below queues its addition.
            declaredVariable = GloopObservableFactory.makeDeclaredVariable(gloopResolver, contextEditingStep,
                    new DeclaredVariable(targetPath, new ArrayList<>()));
        }
        IUndoableOperation op = null;
        // An empty list returns null instead of an operation.
        if(!declaredObjects.isEmpty()) {
            if(declaredObjects.size() != 1) {
                BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Declare Properties");
                // One siblings list is shared across the loop, so names are unique among the batch
                // as well as against existing children.
                List<GloopPropertyObservable> siblings = GloopUtil.getChildrenList(targetParent);
                boolean addDeclaredVariable = true;
                for(GloopObjectObservable<?> declaredObject : declaredObjects) {
                    opBuilder.addOperation(createDeclareGloopObject(targetParent, contextEditingStep, declaredVariable,
                            declaredObject, siblings, addDeclaredVariable));
                    // Only the first object's operation adds the declared variable, which keeps
                    // the variable from entering the step's list more than once.
                    addDeclaredVariable = false;
                }
                op = opBuilder.build();
            }
            else op = createDeclareGloopObject(gloopResolver, targetParent, contextModel,
                    contextEditingStep, declaredVariable, declaredObjects.get(0));
        }
        return op;
    }

    public static IUndoableOperation createDeleteDeclaredGloopObject(AbstractContextEditingStepObservable<?> contextStep,
                                                                     List<GloopObjectObservable<?>> objects) {
        // Objects are grouped by their declared variable. groupingBy throws if an object has none.
        Map<DeclaredVariableObservable, List<GloopObjectObservable<?>>> groups = objects.stream()
                .collect(Collectors.groupingBy(GloopUtil::getDeclaredVariableParent));
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Delete Declared Property");
        groups.forEach((declaredVariable, declaredObjects) -> {
            int removed = 0;
            for(GloopObjectObservable<?> declaredObject : declaredObjects) {
                // Only objects flagged as declared are counted, but every object in the group
                // still gets a delete operation.
                if(declaredObject.isDeclared()) removed++;
                opBuilder.addOperation(new DeleteDeclaredGloopObjectOperation(declaredObject, declaredVariable));
            }
            // When every entry of the variable is being removed, the variable itself is queued for
            // removal after its objects. A variable with two entries, both passed and declared,
            // gives removed = 2 and is dropped. Passing only one keeps it.
            if(removed == declaredVariable.getVariables().size()) {
                opBuilder.addOperation(new ModifyListOperation<>("Delete Declared Property", contextStep.getDeclaredVariables(),
                        declaredVariable, false));
            }
        });
        return opBuilder.build();
    }

    public static IUndoableOperation createMoveDeclaredGloopObject(GloopResolver gloopResolver,
                               GloopModelObservable contextModel, AbstractContextEditingStepObservable<?> contextStep,
                               GloopObjectObservable<?> declaredObject, String[] newTargetPath) {
        BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Move declared property");
        // The target path is joined with dots, so ["a", "b"] is looked up as "a.b". If nothing is
        // found, the returned batch contains no operations.
        GloopUtil.findPropertyByPath(gloopResolver, contextModel, String.join(".", newTargetPath))
                .ifPresent(targetParent -> {
                    //If the declared variable owns only this object, move the object and
                    //update the declared variable to point to the new location
                    if(declaredObject.getDeclaredParent() != null &&
                            declaredObject.getDeclaredParent().getVariables().size() == 1) {
                        DeclaredVariableObservable declaredVariable = declaredObject.getDeclaredParent();
                        // With one owned object, the object is re-parented and the variable's
                        // target path is updated. Both are undoable property sets, so no delete or
                        // re-declare is needed.
                        opBuilder.addOperation(createSetProperty(declaredObject, "parent", targetParent));
                        opBuilder.addOperation(createSetProperty(declaredVariable, "targetPath", newTargetPath));
                    }
                    //Otherwise delete the object and declare a clone of it under the new parent
                    else {
                        // Declared objects are removed through the declared delete, which may also
                        // drop their variable. Other objects use the plain delete.
                        if(declaredObject.isDeclared()) opBuilder.addOperation(createDeleteDeclaredGloopObject(
                                contextStep, Arrays.asList(declaredObject)));
                        else opBuilder.addOperation(createDeleteGloopObject(declaredObject));
                        // The clone is taken at build time from the object as it stands, before
                        // the queued delete runs. The found target must be a GloopModelObservable
                        // for the cast below.
                        GloopObjectObservable<?> clonedDeclaredObject = GloopObservableFactory.clone(gloopResolver,
                                declaredObject);
                        opBuilder.addOperation(createDeclareGloopObjects(gloopResolver, contextModel, contextStep,
                                (GloopModelObservable) targetParent, Collections.singletonList(clonedDeclaredObject)));
                        // The old target path is read now, so the second queued set restores the
                        // value the variable held when the batch was built.
                        DeclaredVariableObservable declaredVariable = declaredObject.getDeclaredParent();
                        if(declaredVariable != null) {
                            String[] oldTargetPath = declaredVariable.getTargetPath();
                            //Unset and then re-set the old target path
                            opBuilder.addOperation(createSetProperty(declaredVariable, "targetPath", null));
                            opBuilder.addOperation(createSetProperty(declaredVariable, "targetPath", oldTargetPath));
                        }
                    }
                });
        return opBuilder.build();
    }
    //endregion
}
