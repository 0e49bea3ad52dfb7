/*
 * Empty abstract class with no fields or methods, so subclasses inherit nothing.
 */
package com.smart.television.launcher.toolbox;

public abstract class AbstractToolboxSupport {
}
