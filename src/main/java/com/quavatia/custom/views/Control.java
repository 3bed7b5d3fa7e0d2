package com.quavatia.custom.views;

/**
 * A choice control (combo box) whose suggested value the runtime sets on its tag data.
 */
public interface Control
{
}
