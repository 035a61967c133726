/*
 * Fragment that only inflates dd_chat_grouplist; passing false leaves the view unattached so the
 * fragment manager can add it.
 */
package com.alsavo.app.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.demo.R;

public class ChatGroupListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dd_chat_grouplist, container, false);
	}
}
