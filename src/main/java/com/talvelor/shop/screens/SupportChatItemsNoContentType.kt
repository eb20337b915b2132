package com.talvelor.shop.screens

// Default content type for chat list items: none.
val noContentType: (Any?) -> Any? = { _: Any? -> null }
