/*
 * Shows the recommend_listen layout and nothing more; it holds no state and no logic.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.js87311111.yyl.R;

public class InteractionListen extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_listen);
		
	}
	
}
