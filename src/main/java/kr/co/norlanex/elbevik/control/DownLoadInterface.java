/*
 * Callbacks passed to download entries to report start and completion and to supply content.
 */
package kr.co.norlanex.elbevik.control;

import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;

public interface DownLoadInterface
{
	public void completeDownLoadContent(DownLoad download, int position);
	public void startDownLoadContent(DownLoad download);
	public Content getContent();

}
