package com.melriro.utility.android;

import android.content.Context;

/**
 * Something that must be set up once with a context before use.
 */
public interface Initializable {
	void initialize(Context context);
}
