/*
 * Turns objects into request bodies, and response bodies back into objects of a given Type.
 */
package de.talnetec.papi;

import java.lang.reflect.Type;

public interface PapiConverter {

    PapiTypedOutput toOutput(Object object);

    Object fromInput(PapiTypedInput input, Type type) throws PapiConversionException;

}
