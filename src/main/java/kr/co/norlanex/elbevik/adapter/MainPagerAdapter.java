/*
 * Builds one pager page for each Section in the list. instantiateItem creates a MAIN for the
 * position and fills it according to the section's page kind. It then adds the layout from that
 * MAIN to the container and returns the same layout as the page key. isViewFromObject compares
 * that key by identity, and destroyItem removes it from the container.
 */
package kr.co.norlanex.elbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.MAIN;
import kr.co.norlanex.elbevik.share.Section;

import org.json.JSONObject;

public class MainPagerAdapter extends PagerAdapter{
	/**
	 * Sections in page order: instantiateItem indexes into this list by position, and its size is
	 * the page count.
	 */
	private ArrayList<Section> type;
	private Norlanex norlanex;
	private HashMap<Integer, MAIN> pagerArray;
	public MainPagerAdapter(Norlanex context,ArrayList<Section> type) {
		norlanex=context;
		this.type=type;
		pagerArray=new HashMap<Integer, MAIN>();
	}
	/**
	 * This constructor starts with an empty section list, so getCount returns 0.
	 */
	public MainPagerAdapter(Norlanex context,JSONObject jsonData) {
		norlanex=context;
		this.type=new ArrayList<Section>();
		pagerArray=new HashMap<Integer, MAIN>();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MAIN mainPage=new MAIN(norlanex);
		Section section=type.get(position);
		switch (section.getPage()) {
		case MYROOM:
			mainPage.getMyRoom(section);
			break;

		case FAVORITES:
			// The section's content data is set on norlanex before the page is built from that same
			// data.
			norlanex.setContentData(section.getContentData());
			mainPage.getFavoriteMain(section.getContentData());
			break;

		case CONTENT:
			norlanex.setContentData(section.getContentData());
			mainPage.getContentMain(section.getContentData());
			break;

		// Any other page kind skips building, yet the layout of the newly constructed MAIN is
		// still added below.
		default:
			break;
		}
		// This layout is both the child added to the container and the object returned as the page
		// key.
		ViewGroup group=mainPage.getLayout();
		mainPage.downLoadInvalidate();
		container.addView(group);
		return group;
	}
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewGroup) collection).removeView((View) view);
	}
	@Override
	public int getCount() {
		return type.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check: a view matches only the exact layout that instantiateItem returned for
		// its page.
		return view == (ViewGroup) object;
	}
}
