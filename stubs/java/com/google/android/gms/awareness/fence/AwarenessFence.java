package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the fence condition of play-services-awareness (not served here). A fence is a
 * named condition, or an "or" of other fences; it is only described, never evaluated.
 */
public class AwarenessFence {

	private final String condition;
	private final List<AwarenessFence> children;

	AwarenessFence(String condition, List<AwarenessFence> children) {
		this.condition = condition;
		this.children = children;
	}

	AwarenessFence(String condition) {
		this(condition, Collections.<AwarenessFence>emptyList());
	}

	/** True when any of the given fences is true. */
	public static AwarenessFence or(AwarenessFence... fences) {
		return new AwarenessFence("or", new ArrayList<>(Arrays.asList(fences)));
	}
}
