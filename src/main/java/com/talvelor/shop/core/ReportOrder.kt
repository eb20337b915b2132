package com.talvelor.shop.core

import java.util.Date

/** An order, reduced to the data reports use. */
data class ReportOrder(val created: Date, val readyAt: Date?, val status: String)
