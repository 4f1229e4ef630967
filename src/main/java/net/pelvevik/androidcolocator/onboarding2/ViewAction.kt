/*
 * Marker type for actions passed to BaseViewModel.dispatch and consumed by reduce.
 */
package net.pelvevik.androidcolocator.onboarding2

interface ViewAction
