/*
 * Abstract base whose subclasses report a source class and a target class through two abstract
 * methods; it holds no state.
 */
package com.external.activeandroid.types;

public abstract class TypeConverter {
	//////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////

	public abstract Class<?> getSourceType();

	public abstract Class<?> getTargetType();
}
