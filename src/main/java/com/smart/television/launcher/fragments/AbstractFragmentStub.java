/*
 * Declares an empty abstract stub type that has no members.
 */
package com.smart.television.launcher.fragments;

public abstract class AbstractFragmentStub {}
