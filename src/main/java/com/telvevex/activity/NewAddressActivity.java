package com.telvevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvevex.R;

/**
 * A new address: the address editor with empty fields and no address id, so saving adds the
 * address; there is nothing to delete or make default yet.
 */
public class NewAddressActivity extends EditAddressActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The zero region ids must be in the intent before super.onCreate runs the editor's setup.
		getIntent().putExtra("pro_id", "0").putExtra("city_id", "0").putExtra("dis_id", "0");
		super.onCreate(savedInstanceState);
		findViewById(R.id.address_manage2_del).setVisibility(View.GONE);
		findViewById(R.id.address_manage2_default).setVisibility(View.GONE);
		((TextView) findViewById(R.id.address_manage2_address)).setText("");
	}
}
