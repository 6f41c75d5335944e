package de.talnetec.inappsdk;

/**
 * This interface needs to implemented by all validators in the library
 */
interface Validator {}
