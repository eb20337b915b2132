package com.talvelor.shop.core
