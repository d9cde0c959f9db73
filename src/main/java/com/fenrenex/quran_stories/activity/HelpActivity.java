/*
 * Builds the help screen by inflating one row per entry of the help_content array and appending
 * the rows in order to a container. Rows are numbered from 1, and the last row hides its separator
 * so no divider trails the list.
 */
package com.fenrenex.quran_stories.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrenex.quran_stories.R;

public class HelpActivity extends CommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.help);
		
		setTitle(R.string.actionbar_help);
		
		String[] contentArr = getResources().getStringArray(R.array.help_content);
		ViewGroup helpContainer = (ViewGroup) findViewById(R.help.container); 
		for (int i = 0; i < contentArr.length; i++) {
			String helpTxt = contentArr[i];
			
			View helpRowView = LayoutInflater.from(this).inflate(R.layout.help_row, null);
			TextView txtView = (TextView) helpRowView.findViewById(R.help.text);
			// Example: the third array entry is shown as "3- " followed by its text.
			txtView.setText((i+1) + "- " + helpTxt);
			if(i == contentArr.length-1)
				helpRowView.findViewById(R.help.separator).setVisibility(View.GONE);
			
			helpContainer.addView(helpRowView, helpContainer.getChildCount());
		}
	}

}
