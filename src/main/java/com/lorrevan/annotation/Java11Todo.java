/*
 * Marks code to revisit with Java 11 features, with an optional note, empty by default.
 */
package com.lorrevan.annotation;

public @interface Java11Todo {
	String value() default "";
}
