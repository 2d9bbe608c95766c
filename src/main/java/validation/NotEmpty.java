/*
 * A JSR 305 type qualifier for character sequences, kept at runtime, with a required value string
 * and a when that defaults to ALWAYS.
 */
package validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.When;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@TypeQualifier(applicableTo = CharSequence.class)
public @interface NotEmpty {
    String value();

    When when() default When.ALWAYS;
}
