/*
 * Adds no behaviour to BaseAc; onCreate only passes on to the parent.
 */
package com.fenlalix.boluoyouji.common.ui;

import android.os.Bundle;

public class HttpAc extends BaseAc {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
