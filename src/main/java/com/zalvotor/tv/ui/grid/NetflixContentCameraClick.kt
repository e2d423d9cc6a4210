package com.zalvotor.tv.ui.grid
