package de.talnetec.inappsdk;

/**
 * Base of the entities the backend's responses are mapped onto. A response whose content is not
 * needed is mapped onto this class itself.
 */
class ResponseEntity {
}
