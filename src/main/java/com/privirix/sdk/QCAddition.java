package com.privirix.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * An addition of the SDK: the activity hands its onCreate and onActivityResult on to each one
 * through AdditionManager. Both do nothing here.
 */
public class QCAddition {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
