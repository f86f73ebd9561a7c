/*
 * Marks a field with the form element name it maps to; runtime retention lets reflection read
 * value(), and the FIELD target limits it to fields.
 */
package de.fenmelix.alternate.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PostField {
    /**
     * html-elementname (input,select) main key
     */
    String value();
}
