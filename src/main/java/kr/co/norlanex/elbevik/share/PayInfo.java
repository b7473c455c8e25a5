package kr.co.norlanex.elbevik.share;

/**
 * 스트리밍/다운로드 과금 타입 정의
 */
public class PayInfo {
	/**
	 * Each flag is a distinct bit: streaming uses the low four bits and download the next four.
	 * One int can therefore hold both, e.g. STREAMING_FREE | DOWNLOAD_NON_FREE = 0x0021.
	 */
	public final static int STREAMING_FREE 		                    = 0x0001; 		//무료 스트리밍 가능
	public final static int STREAMING_NON_FREE	                    = 0x0002;		//스트리밍에 과금 요청
	public final static int STREAMING_COUNT	                        = 0x0004;		//스트리밍에 과금 요청(사용후 Count 수 체크)
	public final static int STREAMING_NON_PLAY	                    = 0x0008;		// 플레이 불가능
	
	public final static int DOWNLOAD_FREE	                        = 0x0010;		//무료 다운로드 가능
	public final static int DOWNLOAD_NON_FREE                       = 0x0020;		//다운로드에 과금 요청
	public final static int DOWNLOAD_COUNT	                        = 0x0040;		//다운로드에 과금 요청(사용후 Count 수 체크)
	public final static int DOWNLOAD_NON_PLAY	                    = 0x0080;		//플레이 불가능
	
	private int streamingChargeType;
	/**
	 * Starts at -1 for the streaming price, while downloadPrice starts at 0.
	 */
	private int streamingPrice = -1;
	private int downloadChargeType;
	private int downloadPrice;
	
	public int getStreamingChargeType() {
		return streamingChargeType;
	}
	
	public void setStreamingChargeType(int streamingChargeType) {
		this.streamingChargeType = streamingChargeType;
	}
	
	public int getStreamingPrice() {
		return streamingPrice;
	}
	
	public void setStreamingPrice(int streamingPrice) {
		this.streamingPrice = streamingPrice;
	}
	
	public int getDownloadChargeType() {
		return downloadChargeType;
	}
	
	public void setDownloadChargeType(int downloadChargeType) {
		this.downloadChargeType = downloadChargeType;
	}
	
	public int getDownloadPrice() {
		return downloadPrice;
	}
	
	public void setDownloadPrice(int downloadPrice) {
		this.downloadPrice = downloadPrice;
	}
	
}
