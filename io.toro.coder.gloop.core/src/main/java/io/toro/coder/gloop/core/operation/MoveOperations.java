package io.toro.coder.gloop.core.operation;

/**
 * Directions are matched by equals and switch, so the values must stay distinct.
 */
public interface MoveOperations {
	/** Move direction up operation constant */
	public static final String MOVE_UP = "up";
	
	/** Move direction down operation constant */
	public static final String MOVE_DOWN = "down";
	
	/** Move right operation constant */
	public static final String MOVE_RIGHT = "right";
	
	/** Move left operation constant */
	public static final String MOVE_LEFT = "left";
}
