package com.zenmebex.internal

/** How the rules of one [RuleSet] join: all of them must hold, or any one. */
internal enum class UnionOperation {
    AND,
    OR,
}
