/*
 * A callback that receives the new index whenever a selection index changes.
 */
package com.norlerix.camera;

interface IndexListener {
	void onIndexChanged(int newIndex);
}
