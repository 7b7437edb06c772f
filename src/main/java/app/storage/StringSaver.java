/*
 * Single-method contract that saves under the given name using a Context.
 */
package app.storage;

import android.content.Context;

public interface StringSaver {
	void save(Context context, String name);
}
