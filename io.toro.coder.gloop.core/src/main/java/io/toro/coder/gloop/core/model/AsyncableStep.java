package io.toro.coder.gloop.core.model;

/**
 * Contract for steps that carry an async flag, published under the property name P_ASYNC.
 */
public interface AsyncableStep {
  public static final String P_ASYNC = "async";

  boolean isAsync();

  void setAsync(boolean async);
}
