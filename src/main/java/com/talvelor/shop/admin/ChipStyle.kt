package com.talvelor.shop.admin

/** Colour style of a chip. */
enum class ChipStyle { Normal, Primary, Danger }
