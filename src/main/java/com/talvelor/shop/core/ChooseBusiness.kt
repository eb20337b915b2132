package com.talvelor.shop.core

/** Thrown when the login typed matches several businesses — the user must
 *  pick which one to enter from [choices]. */
class ChooseBusiness(val choices: List<BusinessChoice>) : Exception("choose")
