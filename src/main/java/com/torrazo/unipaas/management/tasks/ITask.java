/*
 * Exposes a task's tag, interactivity and window flag to the GUI layer and runtime.
 */
package com.torrazo.unipaas.management.tasks;

/**
 * What the GUI layer and the runtime know of a task
 */
public interface ITask {
	String getTaskTag();

	boolean isInteractive();

	boolean isOpenWin();
}
