package com.ef.efekta;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.ef.efekta.englishtown.R;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;

@EActivity
@NoTitle
public class NativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_native, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
