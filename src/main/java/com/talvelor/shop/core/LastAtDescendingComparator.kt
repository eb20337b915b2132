package com.talvelor.shop.core

/**
 * Orders support tickets by `lastAt`, newest first; a missing `lastAt` counts as 0.
 */
class LastAtDescendingComparator : Comparator<SupportTicket> {
    /**
     * Arguments are swapped so newer times sort first; a missing lastAt sorts last among post-1970
     * dates.
     */
    override fun compare(l: SupportTicket, r: SupportTicket): Int =
        compareValues(r.lastAt?.getTime() ?: 0L, l.lastAt?.getTime() ?: 0L)
}
