/*
 * Marks numeric values as never negative through a JSR 305 type qualifier kept at runtime, with a
 * nested validator that judges constant values. Long, Double and Float are tested by their own
 * values, while every other Number goes through intValue. Non-negative numbers give ALWAYS, and
 * negatives or non-numbers give NEVER.
 */
package validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

@TypeQualifier(applicableTo = Number.class)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NonNegative {
    class NonNegativeValidator implements TypeQualifierValidator<NonNegative> {

        @Override
        public When forConstantValue(final NonNegative constraintAnnotation, final Object value) {
            // Anything that is not a Number, including null, falls through to NEVER at the end.
            if (value instanceof Number number) {
                if (number instanceof Long longValue) {
                    if (longValue.longValue() < 0L) {
                        return When.NEVER;
                    }
                } else if (number instanceof Double doubleValue) {
                    // NaN and -0.0 are not less than 0.0, so both yield ALWAYS.
                    if (doubleValue.doubleValue() < 0.0) {
                        return When.NEVER;
                    }
                } else if (number instanceof Float floatValue) {
                    if (floatValue.floatValue() < 0.0f) {
                        return When.NEVER;
                    }
                } else if (number.intValue() < 0) {
                    return When.NEVER;
                }
                return When.ALWAYS;
            }
            return When.NEVER;
        }
    }

    When when() default When.ALWAYS;
}
