/*
 * Observable for a concurrent step that adds an async flag. isAsync reads the flag from the step.
 * setAsync writes it and fires P_ASYNC with the old and new values. The generic property accessors
 * handle P_ASYNC here and pass every other name to the superclass.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.concurrent.ConcurrentStep;

public class ConcurrentStepObservable extends NestableStepObservable<ConcurrentStep> implements AsyncableStep {

  public ConcurrentStepObservable(InvokeableObservable<?> parent, ConcurrentStep step) {
    super(parent, step);
  }

  @Override
  public boolean isAsync() {
    return step.isAsync();
  }

  @Override
  public void setAsync(boolean async) {
    boolean oldAsync = step.isAsync();
    step.setAsync(async);
    firePropertyChange(P_ASYNC, oldAsync, async);
  }

  @Override
  public Object getPropertyValue(String propertyName) {
    switch (propertyName) {
    case P_ASYNC:
      return isAsync();
    default:
      return super.getPropertyValue(propertyName);
    }
  }

  @Override
  public boolean setPropertyValue(String propertyName, Object value) {
    switch (propertyName) {
    case P_ASYNC:
      // A null value throws NullPointerException when it is unboxed.
      setAsync((boolean) value);
      return true;
    default:
      return super.setPropertyValue(propertyName, value);
    }
  }
}
