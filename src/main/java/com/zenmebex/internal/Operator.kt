package com.zenmebex.internal

/** How a rule compares its value with its threshold. */
enum class Operator(val function: (Float, Float) -> Boolean) {
    EQUAL(OperatorEqualTo),
    NOT_EQUAL(OperatorNotEqual),
    LESS_THAN(OperatorLessThan),
    LESS_OR_EQUAL(OperatorLessOrEqual),
    GREATER_THAN(OperatorGreaterThan),
    GREATER_OR_EQUAL(OperatorGreaterOrEqual);

    /** The operator's name as the rules' JSON spells it (`greater_or_equal`, `less_than`, ...). */
    fun serializedValue(): String = name.lowercase()
}
