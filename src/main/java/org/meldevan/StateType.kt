package org.meldevan

/**
 * The type of a store's whole state.
 */
interface StateType
