/*
 * Arranges a list of Content items into a horizontal strip of vertical columns, each holding three
 * Metro tiles, with a thin divider column wherever the item type changes. downLoadListLayout
 * builds the columns into a pending list and returns every tile it created, including invisible
 * fillers. loadContent then moves that pending list into this layout. refreshListLayout rebuilds
 * with the display height and listener kept from the last build, and showProgress and
 * hiddenProgress add and remove a spinner overlay.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class MetroLayout extends LinearLayout
{
	public enum TYPE
	{
		L0, L111, L21, L12
	}

	/**
	 * Tiles per column, and also the modulus that decides when a new column starts.
	 */
	private final int ROW = 3;
	private SysUtil util;
	private Context context;
	/**
	 * displayH and listener are kept only so refreshListLayout can rebuild with the values of the
	 * last downLoadListLayout; before that they are 0 and null.
	 */
	private int displayH = 0;
	private LinearLayout progressLayout;
	/**
	 * Pending columns and dividers, filled by downLoadListLayout or setLayoutList and drained by
	 * loadContent.
	 */
	private ArrayList<LinearLayout> layout;
	private Metro.OnMetroViewListener listener;
	/**
	 * Every tile of the last build in column order, visible tiles and invisible fillers alike.
	 */
	protected ArrayList<Metro> metroArray;

	public MetroLayout(Context context)
	{
		super(context);
		init(context);
	}

	public MetroLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		util = new SysUtil(context);
		// Layout params are set here so that loadContent can change getLayoutParams().height
		// without a null check.
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		progressLayout = (LinearLayout) inflate(context, R.layout.layout_progressbar, null);
		progressLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The progress view can have only one parent, so a second call without hiddenProgress in
	 * between makes addView throw.
	 */
	public void showProgress()
	{
		addView(progressLayout);
	}

	public void hiddenProgress()
	{
		removeView(progressLayout);
	}

	public void setLayoutList(ArrayList<LinearLayout> layout)
	{
		this.layout = layout;
	}

	public void loadContent()
	{
		if (layout != null)
		{
			setGravity(Gravity.CENTER_VERTICAL);
			getLayoutParams().height = LayoutParams.MATCH_PARENT;
			// Removing from the front keeps column order and leaves the list empty, so a second
			// call adds nothing until a new list is built.
			for (; layout.size() != 0;)
			{
				addView(layout.remove(0));
				continue;
			}

		}
	}

	/**
	 * Walks listData once, starting a new column every third item of a type run, and a divider
	 * plus a new column when the type changes. Example with types A,A,A,A,B: items 1-3 fill column
	 * one and item 4 opens column two. Item 5 adds a divider, pads column two with two invisible
	 * tiles and opens column three, which gets two more fillers at the end. Empty input creates no
	 * columns and returns an empty list.
	 */
	public ArrayList<Metro> downLoadListLayout(ArrayList<Content> listData, int displayH, Metro.OnMetroViewListener listener)
	{
		this.layout = new ArrayList<LinearLayout>();
		this.displayH = displayH;
		this.listener = listener;
		if (metroArray == null)
		{
			metroArray = new ArrayList<Metro>();
		}
		else
		{
			// The same list object is reused, so a list returned by an earlier call is emptied and
			// refilled.
			metroArray.clear();
		}
		LinearLayout metro = null;
		int rowCount = 0;
		int sPos = 0;
		String bType = null;
		for (Content con : listData)
		{
			String subTitle = con.getSubTitle();
			Logger.debug(Logger.DEBUG.DEBUG, "" + subTitle);
			// Subtitle is pipe-separated: the second field is the type, the last one the title
			String parse[] = subTitle.split("\\|");
			String oType = parse[1];
			con.setIPPrefix(oType);
			if (bType == null)
			{
				bType = oType;
				sPos = 0;
			}
			else if (!bType.equals(oType))
			{
				bType = oType;
				// Resetting sPos makes the check below close the current column, so a new type
				// never shares a column with the previous one.
				sPos = 0;
				// The divider is a dp50-wide column holding a line image stretched to full height,
				// inset by dp5 at top and bottom.
				int size = (int) context.getResources().getDimension(R.dimen.dp50);
				int upPadding = (int) context.getResources().getDimension(R.dimen.dp5);
				LinearLayout division = new LinearLayout(context);
				LayoutParams param = new LayoutParams(size, LayoutParams.MATCH_PARENT);
				division.setLayoutParams(param);
				division.setGravity(Gravity.CENTER);
				ImageView line = new ImageView(context);
				param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				line.setImageResource(R.drawable.line_downlist);
				line.setPadding(0, upPadding, 0, upPadding);
				line.setScaleType(ScaleType.FIT_XY);
				line.setLayoutParams(param);
				division.addView(line);
				layout.add(division);
			}
			if (parse.length < 4)
			{
				String sTitle = parse[2];
				sTitle = util.replaceZero(sTitle);
				con.setSubTitle(sTitle);
			}
			else
			{
				String sTitle = parse[3];
				sTitle = util.replaceZero(sTitle);
				con.setSubTitle(sTitle);
			}
			if (sPos % ROW == 0)
			{
				// Counts the empty slots in the column being closed; for example, a column with
				// one tile gets two invisible fillers. Nothing is padded before the first column
				// because metro is still null.
				int raw = ROW - rowCount;
				if (metro != null)
				{
					invisibleLayout(metro, raw, displayH);
				}
				metro = new LinearLayout(context);
				metro.setOrientation(LinearLayout.VERTICAL);
				layout.add(metro);
				rowCount = 0;
			}
			Metro mView = new Metro(context);
			mView.onScale(displayH);
			mView.setOnMetroListner(listener);
			mView.setDataContent(con);
			int size = (int) context.getResources().getDimension(R.dimen.dp1);
			mView.setPadding(size, size, size, size);
			mView.setGravity(Gravity.CENTER_HORIZONTAL);
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margineSize = (int) context.getResources().getDimension(R.dimen.metroMargine);
			// Margins go only on the top and left edges of each tile.
			param.setMargins(margineSize, margineSize, 0, 0);
			mView.setLayoutParams(param);
			metro.addView(mView);
			metroArray.add(mView);
			sPos++;
			rowCount++;
		}
		// Pads the last column so that every column holds ROW tiles.
		int raw = ROW - rowCount;
		invisibleLayout(metro, raw, displayH);
		return metroArray;
	}

	/**
	 * Adds rowCount invisible tiles with the same scale, padding and margins as real ones, so
	 * short columns keep their height. Fillers get no data and no listener but are still added to
	 * metroArray. Nothing is added for a null column or a count of zero or less.
	 */
	private void invisibleLayout(LinearLayout metro, int rowCount, int height)
	{
		if (metro != null)
		{
			for (int i = 0; i < rowCount; i++)
			{
				Metro mView = new Metro(context);
				mView.onScale(height);
				int size = (int) context.getResources().getDimension(R.dimen.dp1);
				mView.setPadding(size, size, size, size);
				mView.setGravity(Gravity.CENTER_HORIZONTAL);
				mView.setVisibility(Metro.INVISIBLE);
				LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int margineSize = (int) context.getResources().getDimension(R.dimen.metroMargine);
				param.setMargins(margineSize, margineSize, 0, 0);
				mView.setLayoutParams(param);
				metro.addView(mView);
				metroArray.add(mView);
			}
		}
	}

	/**
	 * Rebuilds from listData with the display height and listener stored by the last
	 * downLoadListLayout.
	 */
	public ArrayList<Metro> refreshListLayout(ArrayList<Content> listData)
	{
		if (metroArray == null)
		{
			metroArray = new ArrayList<Metro>();
		}
		if (metroArray != null)
		{
			metroArray.clear();
		}
		return downLoadListLayout(listData, displayH, listener);
	}
}
