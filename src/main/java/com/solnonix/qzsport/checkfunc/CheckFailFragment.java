/*
 * Records a failed check by writing 2 to "sp_check_item_key", which makes CheckActivity send later
 * launches straight to the failure screen. It then offers a button that returns RESULT_OK to the
 * host's caller.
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

public class CheckFailFragment extends Fragment {
	private Button mBtnOk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check_fail, container, false);
		mBtnOk = (Button)view.findViewById(R.id.btnOK);
		SharedPreferences sp = getActivity().getSharedPreferences("sp_check_flag", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// commit() writes synchronously, so the flag is saved before the toast appears. This write
		// and the toast repeat each time the view is created, including after a rotation.
		edit.putInt("sp_check_item_key", 2);
		edit.commit();

		Toast.makeText(getActivity(),  getResources().getString(R.string.check_record), Toast.LENGTH_LONG).show();
		return view;
	}


	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}
}
