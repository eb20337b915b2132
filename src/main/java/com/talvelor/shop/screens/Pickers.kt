package com.talvelor.shop.screens

// The camera, media and file pickers, bundled together.
class Pickers(val camera: () -> Unit, val media: () -> Unit, val file: () -> Unit)
