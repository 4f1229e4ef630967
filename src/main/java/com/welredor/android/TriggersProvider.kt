package com.welredor.android

/**
 * Gives the app the reactions the segmentation script triggers.
 */
interface TriggersProvider
