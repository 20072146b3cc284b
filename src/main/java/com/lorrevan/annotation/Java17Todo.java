/*
 * Annotation with an optional text value, empty by default, that is kept in class files.
 */
package com.lorrevan.annotation;

public @interface Java17Todo {
	String value() default "";
}
