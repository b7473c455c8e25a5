/*
 * Models either a season entry or a family-app entry, chosen by the two-argument constructor's
 * flag and kept in isFamilyApps, which isFamilApps returns. initSeason reads Id, SeasonNo, Title
 * and three image paths. initFamilyApps reads Id, app name, list image, target URL and an InfoExts
 * array that becomes a list of AppInfo objects. Each key is read in its own try block, so a
 * missing key is only logged and its field keeps its default. This lets partly filled JSON still
 * produce an object.
 */
package kr.co.norlanex.elbevik.share;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Season extends Controler {
	private int Id;
	private int Pid;
	private int SeasonNo;
	private String Title;
	private String TitleImage;
	private String SeasonImage;
	private String SeasonSubImage;
	private boolean isFamilyApps = false;
	private String AppName;
	private String AppListImage;
	private String TargetUrl;
	private ArrayList<AppInfo> appsInfo;
	public boolean isFamilApps() {
		return isFamilyApps;
	}

	public Season() {
		super();
	}
	
	/**
	 * Behaves the same as the two-argument constructor called with false.
	 */
	public Season(JSONObject jsonData) {
		super();
		initSeason(jsonData);
	}

	public Season(JSONObject jsonData, boolean isFamilyApps) {
		super();
		if(isFamilyApps)
			initFamilyApps(jsonData);
		else
			initSeason(jsonData);
	}
	
	private void initSeason(JSONObject jsonData)
	{
		isFamilyApps = false;
		// One try block per key: JSON that lacks SeasonNo still sets Id and Title, leaves SeasonNo
		// at 0 and logs one error.
		try {
			setId(jsonData.getInt("Id"));
		} catch (JSONException e) {
			Logger.e("Id", e);
		}
		try {
			setSeasonNo(jsonData.getInt("SeasonNo"));
		} catch (JSONException e) {
			Logger.e("SeasonNo", e);
		}
		try {
			setTitle(jsonData.getString("Title"));
		} catch (JSONException e) {
			Logger.e("Title", e);
		}
		
		try {
			setTitleImage(jsonData.getString("TitleImage"));
		} catch (JSONException e) {
			Logger.e("TitleImage", e);
		}
		
		try {
			setSeasonImage(jsonData.getString("SeasonImage"));
		} catch (JSONException e) {
			Logger.e("SeasonImage", e);
		}
		
		try {
			setSeasonSubImage(jsonData.getString("SeasonSubImage"));
		} catch (JSONException e) {
			Logger.e("SeasonSubImage", e);
		}
	}

	private void initFamilyApps(JSONObject jsonData) {
		isFamilyApps = true;
		try {
			setId(jsonData.getInt("Id"));
		} catch (JSONException e) {
			Logger.e("Id", e);
		}
		try {
			setAppName(jsonData.getString("AppName"));
		} catch (JSONException e) {
			Logger.e("AppName", e);
		}
		
		try {
			setAppListImage(jsonData.getString("AppListImage"));
		} catch (JSONException e) {
			Logger.e("AppListImage", e);
		}
		try {
			setTargetUrl(jsonData.getString("TargetUrl"));
		} catch (JSONException e) {
			Logger.e("TargetUrl", e);
		}
		
		try {
			// If InfoExts is absent, the exception skips the list creation, so getAppsInfo returns
			// null rather than an empty list; an empty InfoExts array gives an empty list.
			JSONArray InfoExts = jsonData.getJSONArray("InfoExts");
			appsInfo = new ArrayList<AppInfo>();
			for(int i = 0; i < InfoExts.length(); i++)
			{
				JSONObject data = (JSONObject) InfoExts.get(i);
				AppInfo info = new AppInfo(data);
				appsInfo.add(info);
			}
		} catch (JSONException e) {
			Logger.e("Id", e);
		}
		
		
	}

	public ArrayList<AppInfo> getAppsInfo() {
		return appsInfo;
	}

	public void setAppsInfo(ArrayList<AppInfo> appsInfo) {
		this.appsInfo = appsInfo;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppListImage() {
		return AppListImage;
	}

	public void setAppListImage(String appListImage) {
		AppListImage = appListImage;
	}

	public String getTargetUrl() {
		return TargetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}

	/**
	 * Neither init method fills Pid from JSON; only setPid assigns it, so it stays 0 otherwise.
	 */
	public int getPid() {
		return Pid;
	}

	public void setPid(int pid) {
		Pid = pid;
	}

	/**
	 * Overrides Controler's id accessors so that they use this class's own Id field, which both
	 * init methods fill.
	 */
	@Override
	public int getId() {
		return Id;
	}

	@Override
	public void setId(int id) {
		Id = id;
	}

	public int getSeasonNo() {
		return SeasonNo;
	}

	public void setSeasonNo(int seasonNo) {
		SeasonNo = seasonNo;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleImage() {
		return TitleImage;
	}

	public void setTitleImage(String titleImage) {
		TitleImage = titleImage;
	}

	public String getSeasonImage() {
		return SeasonImage;
	}

	public void setSeasonImage(String seasonImage) {
		SeasonImage = seasonImage;
	}

	public String getSeasonSubImage() {
		return SeasonSubImage;
	}

	public void setSeasonSubImage(String seasonSubImage) {
		SeasonSubImage = seasonSubImage;
	}
	
	/**
	 * Launch data for one platform of a family app. As a non-static inner class it needs an
	 * enclosing Season instance, which initFamilyApps supplies implicitly. Each of the four keys
	 * is read in its own try block, so a missing one leaves 0 or null and logs an error.
	 */
	public class AppInfo
	{
	    private int OSType;
	    private int MarketType;
	    private String PackageId;
	    private String UrlScheme;
	    
	    
	    public AppInfo(JSONObject data) {
	    	try {
				setOSType(data.getInt("OSType"));
			} catch (JSONException e) {
				Logger.e("OSType", e);
			}
	    	try {
				setMarketType(data.getInt("MarketType"));
			} catch (JSONException e) {
				Logger.e("MarketType", e);
			}
	    	try {
				setPackageId(data.getString("PackageId"));
			} catch (JSONException e) {
				Logger.e("MarketType", e);
			}
	    	
	    	try {
	    		setUrlScheme(data.getString("UrlScheme"));
			} catch (JSONException e) {
				Logger.e("UrlScheme", e);
			}
		}
		public int getOSType() {
			return OSType;
		}
		public void setOSType(int oSType) {
			OSType = oSType;
		}
		public int getMarketType() {
			return MarketType;
		}
		public void setMarketType(int marketType) {
			MarketType = marketType;
		}
		public String getPackageId() {
			return PackageId;
		}
		public void setPackageId(String packageId) {
			PackageId = packageId;
		}
		public String getUrlScheme() {
			return UrlScheme;
		}
		public void setUrlScheme(String urlScheme) {
			UrlScheme = urlScheme;
		}
		
	}

}
