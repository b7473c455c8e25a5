/*
 * Pages a list of seasons for a ViewPager, three to a page. Each page is built by a SEASON helper
 * given the start index position * 3, and its layout is added to the container and returned as the
 * page key. The section list chooses how each page is filled; with a single section it applies to
 * every page. The JSON constructor starts with empty lists, giving zero pages.
 */
package kr.co.norlanex.elbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.SEASON;
import kr.co.norlanex.elbevik.share.Season;
import kr.co.norlanex.elbevik.share.Section;

import org.json.JSONObject;

public class SeasonPagerAdapter extends PagerAdapter {
	private final int pageEa = 3;
	private View.OnClickListener listener;
	private View.OnClickListener page;
	private Norlanex context;
    
    private ArrayList<Season> data;  
    private ArrayList<Section> type; 
    
	public SeasonPagerAdapter(Norlanex context, ArrayList<Section> type,  ArrayList<Season> data) {	
		this.context = context;	
		this.type = type;
		this.data = data;
	}

	public SeasonPagerAdapter(Norlanex context, JSONObject jsonData) {	
		this.context = context;	
		this.type = new ArrayList<Section>();
		this.data = new ArrayList<Season>();
	}
	
	@Override
	public Object instantiateItem (ViewGroup container, int position) {
		SEASON seasonPage = new SEASON(context);
		
		int pos = position;
		
		// With one section every page uses it; otherwise pages and sections match by index, so the
		// section list must cover each page index.
		if(type.size() == 1) {
			pos = 0;
		}
		
		switch(type.get(pos).getPage()) {
			case SEASON :
				seasonPage.getSelectMain(data, position * pageEa);
			break;
			case FAMILYAPPS:
				seasonPage.getSelectMain(data, position * pageEa);
			break;
			
			default :
			break;
		}
		
		container.addView(seasonPage.getLayout());
		return seasonPage.getLayout();
	}
	

	
	@Override
	public void destroyItem(View collection, int position, Object view) {		
		((ViewGroup) collection).removeView((View) view);
	}

	@Override
	public int getCount() {
		// Ceiling of the data size over three: 7 seasons give 2 + 1 = 3 pages, 6 give 2.
		int count = data.size() / pageEa;
		int ex = (data.size() % pageEa);
		
		if(ex > 0) {
			count += 1;
		}
		
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity, since instantiateItem returns the page layout itself as
		// the key.
		return view == ((LinearLayout)object);
	}
}
