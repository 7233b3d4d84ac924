package com.garvatec.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Places a field in a byte frame: {@code length} bytes from {@code position}, big-endian. A field
 * with a bitPosition and bitLength reads only that bit range of the word those bytes form, so
 * several fields can share one word.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RkField {

    /** Value of bitPosition and bitLength when the field takes its bytes whole. */
    int WHOLE = -1;

    int position();

    int length();

    int bitPosition() default WHOLE;

    int bitLength() default WHOLE;
}
