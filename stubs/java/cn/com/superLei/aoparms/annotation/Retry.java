// Stand-in for the aoparms library's Retry annotation (cn.com.superLei.aoparms), written for this project: marks a method to retry; no weaving here.
package cn.com.superLei.aoparms.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Retry {
    boolean asyn() default false;

    int count() default 1;

    long delay() default 0;
}
