/*
 * Empty Activity subclass that inherits all its behavior from Activity.
 */
package com.melriro.globaltrackingalgorithm;

import android.app.Activity;

public class FakeActivity extends Activity {

}
