package kr.co.norlanex.elbevik.data;

import kr.co.norlanex.elbevik.ElbeVikMain;
import kr.co.norlanex.elbevik.control.Norlanex;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfo {
	private Norlanex.PAGE pageType;
	private Class<?> classInfo;
	private String pageData;
	private String titleData;

	public TaskInfo() {
	}

	/**
	 * Falls back to Object.toString() until setClassInfo is called.
	 */
	public String toString() {
		return (this.classInfo != null) ? this.classInfo.getName() : super.toString();
	}

	public void setClassInfo(Class<?> c) {
		this.classInfo = c;
	}

	public Norlanex.PAGE getPageType() {
		return pageType;
	}
	public void setPageType(Norlanex.PAGE pageType) {
		this.pageType = pageType;
	}


	public void setPageData(String pd) {
		pageData = pd;
	}
	
	public void setTitleData(String td) {
		titleData = td;
	}

	/**
	 * For ElbeVikMain, re-parses pageData and returns it with Result.PopupInfo removed, leaving
	 * the stored string unchanged. Returns null when pageData is null or not valid JSON, or has no
	 * Result object or no non-null PopupInfo. Other classes get pageData as is.
	 */
	public String getPageData() {
		String resultValue = null;

		if (getClassInfo() == ElbeVikMain.class) {
			try {
				if (pageData != null) {
					String createTask = pageData;
					JSONObject jObj = new JSONObject(createTask);
					JSONObject result = jObj.getJSONObject("Result");
					
					if (!result.isNull("PopupInfo")) {
						// With org.json, putting null removes the key rather than storing a JSON
						// null.
						result.put("PopupInfo", null);
						resultValue = jObj.toString();
					}
				}
			} catch (JSONException e) {
			}
		} else
			resultValue = pageData;
		return resultValue;
	}
	
	public String getTitleData() {
		return titleData;
	}

	public Class<?> getClassInfo() {
		return classInfo;
	}
	
}
