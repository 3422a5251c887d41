/*
 * Names, on a model class, an ICreator class whose no-arg instance converts that model to and from
 * JSON in place of the model's own IJson methods.
 */
package de.belvivel.kvdbmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Creator 
{
	Class<? extends ICreator> builder(); 
}
