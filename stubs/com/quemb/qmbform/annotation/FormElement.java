// Stand-in for QMBForm's FormElement: marks a model field as a form row (string resources for label, hint, section).
package com.quemb.qmbform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FormElement {

    int label() default 0;

    int hint() default 0;

    String rowDescriptorType() default "text";

    int section() default 0;

    boolean required() default false;

    int imeOption() default 0;

    FormOptionsObjectElement[] selectorOptions() default {};

    int sortId() default 0;

    String tag() default "";

    Class<? extends FormValidator>[] validatorClasses() default {};
}
