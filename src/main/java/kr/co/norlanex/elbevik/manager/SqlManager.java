package kr.co.norlanex.elbevik.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens NORLANEX.db once and keeps the writable handle in db. Every table is created with IF NOT
 * EXISTS, so onCreate can run again on each open and only adds tables that are missing.
 */
public class SqlManager extends SQLiteOpenHelper 
{
	private SQLiteDatabase db;
	
	private static final String DATABASE = "NORLANEX.db";
	/**
	 * onUpgrade adds missing columns by oldVersion; its drop step checks only newVersion. The
	 * constructor's onCreate call supplies any missing table.
	 */
	private static final int VERSION = 5;
	
	/**
	 * 특수문자 쿼리 관련 콜주수 등
	 */
	public final String [][] SYNTAX = {{"\\'", "<so>"}};
	
	/**
	 * 다운로드 정보를 담고있는 TABLE입니다.
	 */
	private final String DOWNLOAD_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS DOWNLOAD (_id INTEGER primary key autoincrement, userid TEXT not null, videoid INTEGER not null, videokey TEXT not null, imgpath TEXT not null, title TEXT not null);";

	/**
	 * 구매정보를 담고있는 TABLE입니다.
	 */
	private final String PAYMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS PAYMENT (_id integer primary key autoincrement, productnm text not null, amount INTEGER, pid TEXT not null,tid TEXT not null, userId TEXT not null, market INTEGER, signature TEXT not null, pdata TEXT not null);";

	private final String TICKET_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TICKET (_id integer primary key autoincrement, ordertype INTEGER, producttype INTEGER, productnm text not null, amount INTEGER, pid TEXT not null,tid TEXT not null, userId TEXT not null, market INTEGER, signature TEXT not null, pdata TEXT not null, initialize TEXT not null);";

	private final String PROFILE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS PROFILE (_id INTEGER primary key autoincrement, name TEXT not null, myroom TEXT not null, birth TEXT not null, sextype INTEGER not null, imgpath TEXT not null);";
	
	private final String PROFILE_DROP_TABLE = "DROP TABLE IF EXISTS PROFILE";
	
	private final String PAYMENT_DROP_TABLE = "DROP TABLE IF EXISTS PAYMENT";
	
	private final String DOWNLOAD_DROP_TABLE = "DROP TABLE IF EXISTS DOWNLOAD";
	
	private final String TICKET_DROP_TABLE = "DROP TABLE IF EXISTS TICKET";
	
	/**
	 * @param context - Context
	 */
	public SqlManager (Context context)
	{
		super (context, DATABASE, null, VERSION);
		if (db != null && db.isOpen()) {
		    db.close();
		}
		// The first getWritableDatabase call on a new or older file runs onCreate or onUpgrade.
		// The explicit onCreate after it makes sure all four tables exist even after an upgrade
		// step dropped one.
		db = getWritableDatabase ();
		onCreate(db);
	}
	public void openDb() {
		// Used by every data method when the handle has been closed. It reopens the database and
		// re-runs the IF NOT EXISTS creates.
		db = getWritableDatabase();
		onCreate(db);
	}
	
	/**
	 * SQL Syntax 문자열의 원활한 처리를 위해 처리되는 함수
	 * @param string - 변경할 String
	 * @return 변경된 String
	 */
	public String changeSyntax (String string)
	{
		if (string != null)
		{

			for (String[] sync : SYNTAX)
			{
				// replaceAll takes a regex, and "\\'" matches a single quote, so "Pororo's" is
				// stored as "Pororo<so>s".
				string = string.replaceAll(sync[0], sync[1]);
			}

		}
		else
		{
			// Null becomes "", which keeps the not-null title column satisfied.
			string = "";
		}

		return string;
	}


	/**
	 * SQL Syntax 문자열의 원활한 처리를 위해 처리되는 함수
	 * @param string - 변경할 String
	 * @return 변경된 String
	 */
	public String changeSyntaxRestore (String string)
	{
		if (string != null)
		{

			for (String[] sync : SYNTAX)
			{
				// Reverses changeSyntax. The replacement "\\'" yields a plain quote, so
				// "Pororo<so>s" reads back as "Pororo's". Text that already held "<so>" also comes
				// back with a quote.
				string = string.replaceAll(sync[1], sync[0]);
			}

		}
		else
		{
			// Null columns read back as "" in CursorToDataTable.
			string = "";
		}

		return string;
	}
	
	/*
	 * 테이블이 생성될 때 호출 되는 메소드입니다.
	 * 
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Keeps the handle the framework passes in while it opens the database.
		this.db = db;		
		db.execSQL("CREATE TABLE IF NOT EXISTS PROFILE (_id INTEGER primary key autoincrement, name TEXT not null, myroom TEXT not null, birth TEXT not null, sextype INTEGER not null, imgpath TEXT not null);");
		db.execSQL(PAYMENT_CREATE_TABLE);
		db.execSQL(DOWNLOAD_CREATE_TABLE);
		db.execSQL(TICKET_CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
		this.db = db;
		// 1 ->  버전에서 버전2 변경시 title 컬럼을 추가합니다.
		if (oldVersion < 2)
		{
			db.execSQL("ALTER TABLE DOWNLOAD ADD COLUMN title BLOB");
		}
		
		if (oldVersion < 3)
		{
			db.execSQL("ALTER TABLE PAYMENT ADD COLUMN userId BLOB");
		}
		
		if (newVersion == 4) {
			// PAYMENT is dropped here and rebuilt with the current schema by the onCreate call in
			// the constructor.
			db.execSQL(PAYMENT_DROP_TABLE);
		}
	}
	
	public void createTable()
	{
		db.execSQL(PROFILE_CREATE_TABLE);
		db.execSQL(PAYMENT_CREATE_TABLE);
		db.execSQL(DOWNLOAD_CREATE_TABLE);
		db.execSQL(TICKET_CREATE_TABLE);
	}
	/**
	 * 테이블을 삭제합니다.
	 * 
	 */
	public void dropTable() 
	{
		db.execSQL(PROFILE_DROP_TABLE);
		db.execSQL(PAYMENT_DROP_TABLE);
		db.execSQL(DOWNLOAD_DROP_TABLE);
		db.execSQL(TICKET_DROP_TABLE);
	}
	
	/**
	 * 테이블을 생성합니다.
	 */
	public void createDownLoadTable()
	{	
		db.execSQL(DOWNLOAD_CREATE_TABLE);
	}
	
	/**
	 * 다운로드 정보가 담긴 테이블삭제
	 */
	public void dropDownLoadTable()
	{
		db.execSQL(DOWNLOAD_DROP_TABLE);
	}
	
	/**
	 * 다운로드가 시작될 때 해당 키값과, 비디오 id를 전달 받아서 DB에 추가한다.
	 * @param userId - UserId
	 * @param videoid - 비디오 id
	 * @param videokey - 비디오 키값
	 * @param imgpath - 해당 비디오의 GRID 이미지 경로
	 * @param title - 해당비디오의 타이틀 값
	 */
	public void downLoadData(String userId, int videoid, String videokey, String imgpath, String title)
	{
		if (!db.isOpen()) { openDb(); }
		// Only title is escaped. String.valueOf turns a null userId, videokey or imgpath into the
		// text "null".
		title = changeSyntax(title);
		db.execSQL("INSERT INTO DOWNLOAD ( userid, videoid, videokey, imgpath, title ) values ( ?, ?, ?, ?, ?);", new Object[] {String.valueOf(userId), videoid, String.valueOf(videokey), String.valueOf(imgpath), title});
	}
	
	/**
	 * 다운로드 시작전 해당 키값으로 중복
	 * @return 일치하는 다운로드 정보의 개수
	 */
	public int findVideoId(int videoid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT userid, videoid FROM DOWNLOAD WHERE videoid=? AND userid=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(videoid), String.valueOf(userId)});
		return countAndClose(c);
	}

	private static int countAndClose(Cursor c)
	{
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 다운로드가 완료된 받은 정보를 얻어옵니다.
	 * @return User 키에 기록된 videoid, 키값(UserId) 값입니다.
	 */
	public ArrayList<HashMap<String, Object>> getDownLoadData(String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT userid, videoid, videokey, imgpath, title FROM DOWNLOAD WHERE userid=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(userId)});
		return CursorToDataTable(c);
	}
	
	/**
	 * 해당 videoid로 기록된 다운로드 정보를 삭제합니다.
	 * @param vedeoid - 삭제처리할 videoid
	 */
	public void deleteDownLoadData(int vedeoid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		// SQLite column names ignore case, so userId matches the userid column.
		db.delete("DOWNLOAD", "videoid=? AND userId=?", new String[] {String.valueOf(vedeoid), String.valueOf(userId)});
	}
	
	/**
	 * 결제 이후에 해당 정보를 테이블에 결제 데이터를 추가 합니다.
	 * 
	 */
	public void requestPurchaseTicket(int ordertype, int producttype, String productnm, int amount, String pid, String tid, String userId, int market, String signature, String pdata, String initialize)
	{
		if (!db.isOpen()) { openDb(); }
		// 동일 tid 입력 방어 코드
		if (requestTidTicket(tid, userId) <= 0) {
			// Reached only when no TICKET row has this tid for this user, so a repeated purchase
			// result stores one row.
			String sql = "INSERT INTO TICKET ( ordertype, producttype, productnm, amount, pid, tid, userId, market, signature, pdata, initialize) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			db.execSQL(sql, new Object[] {ordertype, producttype, String.valueOf(productnm), amount, String.valueOf(pid), String.valueOf(tid), String.valueOf(userId), market, String.valueOf(signature), String.valueOf(pdata), String.valueOf(initialize)});
		}
	}
	
	/**
	 * 결제 이후에 해당 정보를 테이블에 결제 데이터를 추가 합니다.
	 * 
	 */
	public void requestPurchaseData(String productnm, int amount, String pid, String tid, String userId, int market, String signature, String pdata)
	{
		if (!db.isOpen()) { openDb(); }
		// 동일 tid 입력 방어 코드
		if (requestTidData(tid, userId) <= 0) {
			// Same duplicate rule as tickets, applied to PAYMENT by tid and user.
			String sql = "INSERT INTO PAYMENT ( productnm, amount, pid, tid, userId, market, signature, pdata ) values ( ?, ?, ?, ?, ?, ?, ?, ?);";
			db.execSQL(sql, new Object[] {String.valueOf(productnm), amount, String.valueOf(pid), String.valueOf(tid), String.valueOf(userId), market, String.valueOf(signature), String.valueOf(pdata)});
		}
	}
	
	/**
	 * 구매정보를 확인합니다.
	 */
	public ArrayList<HashMap<String, Object>> getPurchaseTicket(String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT ordertype, producttype, productnm, amount, pid, tid, market, userid, signature, pdata, initialize FROM TICKET WHERE userid=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(userId)});
		return CursorToDataTable(c);
	}
	
	/**
	 * 구매정보를 확인합니다.
	 */
	public ArrayList<HashMap<String, Object>> getPurchaseData(String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT productnm, amount, pid, tid, market, userid, signature, pdata FROM PAYMENT WHERE userid=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(userId)});
		return CursorToDataTable(c);
	}
	
	/**
	 * 구매정보를 확인합니다.
	 */
	public int requestTidTicket(String tid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT tid FROM TICKET WHERE tid=? AND userId=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(tid), String.valueOf(userId)});
		return countAndClose(c);
	}
	
	/**
	 * 티켓 구매정보를 삭제합니다.
	 */
	public void deletePurchaseTicket(String tid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		db.delete("TICKET", "tid=? AND userId=?", new String[] {String.valueOf(tid), String.valueOf(userId)});
	}
	
	/**
	 * 해당 사용자의 티켓 구매정보 개수를 반환합니다.
	 */
	public int requestTicketSize(String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT tid FROM TICKET WHERE userId=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(userId)});
		return countAndClose(c);
	}

	public int requestTidData(String tid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT tid FROM PAYMENT WHERE tid=? AND userId=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(tid), String.valueOf(userId)});
		return countAndClose(c);
	}
	
	/**
	 * 구매데이터 삭제
	 */
	public void deletePurchaseData(String tid, String userId)
	{
		if (!db.isOpen()) { openDb(); }
		db.delete("PAYMENT", "tid=? AND userId=?", new String[] {String.valueOf(tid), String.valueOf(userId)});
	}
	
	/**
	 * 해당 사용자의 구매 데이터 개수를 반환합니다.
	 */
	public int requestDataSize(String userId)
	{
		if (!db.isOpen()) { openDb(); }
		String query = "SELECT tid FROM PAYMENT WHERE userId=?";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(userId)});
		return countAndClose(c);
	}
	
	
	/**
	 * DB에서 전달받는 쿼리결과값을 테이블 형태로 변환하여 반환합니다.
	 * 
	 * @param c - DB쿼리 결과 값
	 * @return - HashMap 형태로 변환된 HashMap ArrayList
	 */
	public ArrayList<HashMap<String, Object>> CursorToDataTable(Cursor c)
	{
		ArrayList<HashMap<String, Object>> dt;
		
		// A null cursor gives null, not an empty list.
		if (c == null)
			 dt = null;
		else
		{
			String [] names = c.getColumnNames();
			dt = new ArrayList<HashMap<String, Object>>();
			
			while (c.moveToNext())
			{
			    HashMap<String, Object> dr = new HashMap<String, Object>();
			    // Every column is read with getString, so amount, videoid and market come back as
			    // String values keyed by column name.
			    for (int j = 0; j < names.length; j++)
			    	dr.put(names[j], changeSyntaxRestore(c.getString(j)));
			    dt.add(dr);
			}
	 
			// The cursor is closed here, so callers must not reuse it.
			c.close();
		}
		return dt;
	}
}
