package com.zenmebex.internal

/** The names of the actions that a rule set applies to. */
internal class Actions : ArrayList<String>()
