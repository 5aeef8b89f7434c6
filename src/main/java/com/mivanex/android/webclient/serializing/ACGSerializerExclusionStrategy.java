/*
 * Gson exclusion rule that leaves out every private field when serializing or deserializing, while
 * never excluding a whole class.
 */
package com.mivanex.android.webclient.serializing;

import java.lang.reflect.Modifier;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ACGSerializerExclusionStrategy implements ExclusionStrategy {
	@Override
	public boolean shouldSkipField (FieldAttributes _fieldAttribute) {
		return _fieldAttribute.hasModifier(Modifier.PRIVATE);
	}

	@Override
	public boolean shouldSkipClass (Class<?> _class) {
		return false;
	}
}
