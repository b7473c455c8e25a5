/*
 * Holds one user profile read from the "Profile" object nested in a server JSON reply. The string
 * getters for name, birthday, creation time and room name pass through checkNull, so callers get
 * "" instead of null or the text "null"; getImagePath returns its value as stored.
 */
package kr.co.norlanex.elbevik.share;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
	private int age;
	private int Id;
	private int mid;
	private boolean gender;
	private String name;
	private String birthDay;
	private String createOn;
	private String imagePath;
	private String roomName;
	
	public Profile(JSONObject jsonData) throws JSONException {
		super();
		// Every key below is required: a missing or non-convertible key makes getJSONObject,
		// getInt, getString or getBoolean throw JSONException, and the constructor fails before
		// the object exists.
		JSONObject data = jsonData.getJSONObject("Profile");
		setAge(data.getInt("Age"));
		setId(data.getInt("Id"));
		setMid(data.getInt("Mid"));
		
		setName(data.getString("Name"));
		setBirthDay(data.getString("Birthday"));
		setGender(data.getBoolean("Gender"));
		setCreateOn(data.getString("CreatedOn"));
		setImagePath(data.getString("ImagePath"));
		setRoomName(data.getString("RoomName"));
	}
	
	/**
	 * Turns both a Java null and the literal text "null" into "", so an empty JSON value read as a
	 * string never reaches the screen; e.g. "null" gives "" and "Kim" gives "Kim".
	 */
	private String checkNull(String value)
	{
		if( value != null)
		{
			if("null".equals(value))
			{
				value = "";	
			}
		}
		else
		{
			value = "";
		}
		return value;
	}
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	public void setId(int id) {
		Id = id;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	public void setGender(boolean gender) {
		this.gender = gender;
	}
	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	
	
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public int getId() {
		return Id;
	}
	public int getMid() {
		return mid;
	}
	public boolean isGender() {
		return gender;
	}
	public String getBirthDay() {
		return checkNull(birthDay);
	}
	public String getName() {
		return checkNull(name);
	}
	public String getCreateOn() {
		return checkNull(createOn);
	}
	public String getRoomName() {
		return checkNull(roomName);
	}
	public String getImagePath() {
		return imagePath;
	}
	
	
}
