/*
 * Names the comparison conditions and maps each to a condition object. find parses a stored name,
 * create returns a new instance of the matching BaseCondition subclass, and getConditionClass
 * returns that subclass's type so callers can pick the concrete class without building one. Both
 * switches cover all eleven constants, so no constant reaches their fallbacks.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Between;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Changed;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Equal;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThan;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThanOrEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.LessThan;
import com.zenbefen.android.model.widget.other.eventor.model.condition.LessThanOrEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NotBetween;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NotEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.StringEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.StringNotEqual;

public enum ConditionType {
    GT,
    GTE,
    LT,
    LTE,
    EQ,
    NEQ,
    BETWEEN,
    NOT_BETWEEN,
    STR_EQUAL,
    STR_NOT_EQUAL,
    CHANGED;

    /**
     * Compares against each constant's name exactly and case-sensitively, so "GT" gives GT, but
     * "gt", null or an unknown name all give NEQ.
     */
    public static ConditionType find(String value) {
        for (ConditionType status : values()) {
            if (status.toString().equals(value)) {
                return status;
            }
        }
        return NEQ;
    }

    /**
     * Builds a fresh object on every call, so no two callers share a condition instance.
     */
    public BaseCondition create() {
        switch (this) {
            case GT: {
                return new GreaterThan();
            }
            case GTE: {
                return new GreaterThanOrEqual();
            }
            case LT: {
                return new LessThan();
            }
            case LTE: {
                return new LessThanOrEqual();
            }
            case EQ: {
                return new Equal();
            }
            case NEQ: {
                return new NotEqual();
            }
            case BETWEEN: {
                return new Between();
            }
            case NOT_BETWEEN: {
                return new NotBetween();
            }
            case STR_EQUAL: {
                return new StringEqual();
            }
            case STR_NOT_EQUAL: {
                return new StringNotEqual();
            }
            case CHANGED: {
                return new Changed();
            }
            // No constant reaches this branch; it falls back to Equal, while find and
            // getConditionClass fall back to NEQ and NotEqual.
            default: {
                return new Equal();
            }
        }
    }

    /**
     * Holds the same pairs as create in a different order: STR_EQUAL and STR_NOT_EQUAL come before
     * NEQ here, which changes no result.
     */
    public Class<? extends BaseCondition> getConditionClass() {
        switch (this) {
            case GT: {
                return GreaterThan.class;
            }
            case GTE: {
                return GreaterThanOrEqual.class;
            }
            case LT: {
                return LessThan.class;
            }
            case LTE: {
                return LessThanOrEqual.class;
            }
            case EQ: {
                return Equal.class;
            }
            case STR_EQUAL: {
                return StringEqual.class;
            }
            case STR_NOT_EQUAL: {
                return StringNotEqual.class;
            }
            case NEQ: {
                return NotEqual.class;
            }
            case BETWEEN: {
                return Between.class;
            }
            case NOT_BETWEEN: {
                return NotBetween.class;
            }
            case CHANGED: {
                return Changed.class;
            }
        }
        // No constant reaches this line, since every case returns; Java requires a return after a
        // switch that has no default.
        return NotEqual.class;
    }
}
