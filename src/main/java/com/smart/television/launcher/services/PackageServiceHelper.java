/*
 * Declares an empty abstract class that has no members and cannot be instantiated.
 */
package com.smart.television.launcher.services;

public abstract class PackageServiceHelper {

}
