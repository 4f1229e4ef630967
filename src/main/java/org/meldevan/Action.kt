package org.meldevan

/**
 * Something that happened, handed to the store's reducer.
 */
interface Action
