/*
 * Declares an empty abstract class, which can only be subclassed, never instantiated directly.
 */
package com.smart.television.launcher;

public abstract class LauncherBase {}
