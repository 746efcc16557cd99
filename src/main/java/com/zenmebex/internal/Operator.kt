package com.zenmebex.internal

/** How a rule compares its value with its threshold. */
enum class Operator(val function: (Float, Float) -> Boolean) {
    EQUAL(OzUploadResultEqualTo),
    NOT_EQUAL(OzUploadResultNotEqual),
    LESS_THAN(OzUploadResultLessThan),
    LESS_OR_EQUAL(OzUploadResultLessOrEqual),
    GREATER_THAN(OzUploadResultGreaterThan),
    GREATER_OR_EQUAL(OzUploadResultGreaterOrEqual);

    /** The operator's name as the rules' JSON spells it (`greater_or_equal`, `less_than`, ...). */
    fun serializedValue(): String = name.lowercase()
}

typealias OzUploadResult = Operator
