package com.talvelor.shop.screens

// Default content type for chat list items: none.
val internalLazyKeyContentTypeNothingLambda: (Any?) -> Any? = { _: Any? -> null }
