/*
 * Records a passed check by writing 1 to "sp_check_item_key", so CheckActivity finishes at once on
 * later launches. It lets the user return RESULT_OK to whatever started the host activity.
 */
package com.solnonix.qzsport.checkfunc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.solnonix.qzsport.R;

public class CheckOkFragment extends Fragment {
	
	private Button mBtnOk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_check_ok, container,
				false);
		
		mBtnOk = (Button)view.findViewById(R.id.btnOK);
		SharedPreferences sp = getActivity().getSharedPreferences("sp_check_flag", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("sp_check_item_key", 1);
		// This is a synchronous write, repeated with the toast whenever the view is rebuilt; a
		// later failed check overwrites it with 2.
		edit.commit();

		Toast.makeText(getActivity(),  getString(R.string.check_record), Toast.LENGTH_LONG).show();
		return view;
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// The listener is attached here because mBtnOk is set only once onCreateView has run, and
		// that callback comes before this one.
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}
}
