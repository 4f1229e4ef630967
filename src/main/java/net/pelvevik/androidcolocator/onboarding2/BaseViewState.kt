/*
 * Marker type that every view state implements, so BaseViewModel can bound its state.
 */
package net.pelvevik.androidcolocator.onboarding2

interface BaseViewState
