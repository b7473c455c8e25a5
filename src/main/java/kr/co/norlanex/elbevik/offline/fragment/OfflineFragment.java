/*
 * Base for the offline screens: keeps an optional action bar to show or hide, and forwards every
 * click it receives to an optional listener.
 */
package kr.co.norlanex.elbevik.offline.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

public class OfflineFragment extends Fragment implements View.OnClickListener {
	
	private ActionBar titleBar = null;
	public void setTitleBar(ActionBar titleBar) {
		this.titleBar = titleBar;
	}
	
	public interface OnOfflineFragmentListener {
		void onClick(View v);
	}
	private OnOfflineFragmentListener OnOfflineListener;
	public void setOnOfflineListener(OnOfflineFragmentListener listener) {
		OnOfflineListener = listener;
	}
	
	/**
	 * Both do nothing until setTitleBar supplies a bar.
	 */
	protected void titleShow() { if(titleBar != null) titleBar.show(); }
	protected void titleHide() { if(titleBar != null) titleBar.hide(); }
	
	@Override
	public void onClick(View v) {
		if(OnOfflineListener != null) OnOfflineListener.onClick(v);
	}
}
