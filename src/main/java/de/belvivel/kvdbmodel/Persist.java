/*
 * Marks a public model field to be loaded and stored under key; with nonNull, the field keeps its
 * current value when nothing usable is stored.
 */
package de.belvivel.kvdbmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Persist 
{
	String key(); 
	boolean nonNull() default false;
}
