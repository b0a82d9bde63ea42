/*
 * Checks that the integer, long and double min/max validators accept both bounds and in-range
 * values, given as strings or as numbers. It also checks that each throws ValidationException for
 * a value outside the range, for non-numeric text and for null.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.welnetra.services.wgui.validator.DoubleMinMaxValidator;
import org.welnetra.services.wgui.validator.IntegerMinMaxValidator;
import org.welnetra.services.wgui.validator.LongMinMaxValidator;
import org.welnetra.services.wgui.validator.ValidationException;
import org.welnetra.services.wgui.validator.Validator;

/** Job 13: validators. */
public class ValidatorsTest {

    @Test
    public void valuesOutOfRangeOrNotNumbersAreRefused() throws Exception {
        Validator[] validators = {new IntegerMinMaxValidator(-2, 5), new LongMinMaxValidator(-2L, 5000000000L),
            new DoubleMinMaxValidator(-2.5, 5.5)};
        // Row i of valid and invalid belongs to validator i, and both bounds are inclusive.
        // "5000000000" is past the int range but within the long validator's bounds.
        Object[][] valid = {{"-2", "5", new Integer(0)}, {"-2", "5000000000", new Long(1)}, {"-2.5", "5.5", "0.1"}};
        // "1.5" lies inside -2..5 but is expected to fail the integer validator because it is not
        // an integer.
        Object[][] invalid = {{"-3", "6", "x", "1.5", null}, {"-3", "5000000001", "x", null}, {"-2.6", "5.6", "x", null}};
        for (int i = 0; i < validators.length; i++) {
            for (int j = 0; j < valid[i].length; j++) {
                validators[i].validate(valid[i][j]);
            }
            for (int j = 0; j < invalid[i].length; j++) {
                try {
                    validators[i].validate(invalid[i][j]);
                    fail(validators[i] + " took " + invalid[i][j]);
                } catch (ValidationException expected) {
                }
            }
        }
        // With the single-argument constructor, the smallest int value as text is expected to pass
        // without an exception.
        new IntegerMinMaxValidator(5).validate(String.valueOf(Integer.MIN_VALUE));
    }
}
