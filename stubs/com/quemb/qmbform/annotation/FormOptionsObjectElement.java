// Stand-in for QMBForm's FormOptionsObjectElement: one selector option of a @FormElement field.
package com.quemb.qmbform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FormOptionsObjectElement {

    enum ValueTypes {
        STRING, INT, DOUBLE
    }

    String value();

    String displayText() default "";

    int displayTextId() default 0;

    ValueTypes valueType() default ValueTypes.STRING;
}
