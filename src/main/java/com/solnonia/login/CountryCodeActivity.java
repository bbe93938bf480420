/*
 * Builds a title bar over a list of countries in code and returns the tapped country to whoever
 * started the screen. The row names and countryCodes share one order, so a row's position indexes
 * the CountryCode sent back.
 */
package com.solnonia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnonia.login.constant.CountryCode;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries; a pick returns it as the extra "countryCode" with the result code
 * RequestCode.COUNTRY_CODE.
 */
public class CountryCodeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since asking for a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final List<CountryCode> countryCodes = CountryCode.getCountryCodes(false);
		List<String> names = new ArrayList<String>();
		// Each row reads the name, two spaces, then the dial code, for example ending in "+886"
		// for TW.
		for (CountryCode countryCode : countryCodes)
			names.add(countryCode.getName() + "  " + countryCode.getDialCode());

		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(Translator.createToolBarView(this, "選擇國家", 1));
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result code is 1002, not RESULT_OK, so the caller must test for that value.
				// Backing out leaves the default RESULT_CANCELED with no extra.
				setResult(RequestCode.COUNTRY_CODE.getRequestCode(),
						new Intent().putExtra("countryCode", countryCodes.get(position)));
				finish();
			}
		});
		view.addView(listView);
		setContentView(view);
	}
}
