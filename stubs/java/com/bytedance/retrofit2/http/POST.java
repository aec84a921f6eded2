/*
 * Stand-in for the outside network stack's http annotations: marks a service method as an HTTP POST.
 * The value is a path relative to the client's base URL, or empty when an @Url argument gives it.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    String value() default "";
}
