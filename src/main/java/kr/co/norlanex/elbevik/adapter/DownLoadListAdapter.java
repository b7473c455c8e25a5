/*
 * Shows the download queue as a list and keeps each row's progress current. The constructor takes
 * the shared pause button from the DOWNLOAD object and makes this adapter its click listener. It
 * then creates a DownLoadManager and registers this adapter with it, so the manager's start and
 * complete callbacks refresh the button label and redraw the list. Each row is freshly inflated
 * and bound by a WrapperView, which redraws itself every 500 ms while its download's status is 1
 * or 3 and its view is still attached. Thumbnails come from the DownLoad's cached bitmap or,
 * failing that, are loaded in an AsyncTask whose result is cached back into the DownLoad.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import kr.co.norlanex.elbevik.control.DOWNLOAD;
import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

public class DownLoadListAdapter extends ArrayAdapter<DownLoad> implements DownLoadInterface, View.OnClickListener{
    private List<DownLoad> list;
    private View.OnClickListener listener;
    private Context context;
    private int displayH = 0;
    private Resources res = null;
    private int resource;
    /**
     * The shared pause/receive button outside the rows. Each row's WrapperView has its own button
     * field with the same name, which hides this one inside it.
     */
    private Button downLoadBtn;
    private SysUtil util = null;
    private NoticeDialog dialog = null;
    /**
     * Shared by every cancel notice. Its button only dismisses whichever dialog the field holds at
     * that moment.
     */
    private NoticeDialog.OnNoticeListener noticeListener = new NoticeDialog.OnNoticeListener() {
        @Override
        public void onNoticeResult(View view) {
            if(dialog != null)
                dialog.dismiss();
        }
    };
    
    private DownLoadManager downLoadManager;
            
    public DownLoadListAdapter(Norlanex norlanex, DOWNLOAD donwload, int textViewResourceId, List<DownLoad> objects) {
        super(norlanex, textViewResourceId, objects);
        this.list = objects;
        util = new SysUtil(norlanex);
        this.context = norlanex;
        res = norlanex.getResources();
        displayH = norlanex.getDisplayHeight();
        resource = textViewResourceId;

        // Must be assigned before buttonStatus runs at the end of the constructor, because
        // buttonStatus sets this button's text.
        downLoadBtn = donwload.getDownLoadBtn();
        downLoadBtn.setOnClickListener(this);
        downLoadManager = new DownLoadManager(norlanex);
        // Registers this adapter as the DownLoadInterface callback, so the manager's start and
        // complete events reach the two methods below.
        downLoadManager.setDownLoadList(this);
        buttonStatus();
    }

    @Override
    public int getCount() {
        // No placeholder row: an empty list gives zero rows.
        return list.size();
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View downLoadView = null;
        // A new row is inflated on every call and convertView is ignored. That means rows replaced
        // by notifyDataSetChanged become detached, which is what stops their refresh loop.
        downLoadView = View.inflate(context, resource, null);
        WrapperView wraper = new WrapperView(context, downLoadView, displayH);
        // Guards against a position past the end of the list, for example after the list shrank.
        // Such a row is returned unbound.
        if( position <= list.size()-1 ) {
            DownLoad data = list.get(position);
            wraper.setsPos(position);
            wraper.setDownLoadData(data);
            wraper.getTitle().setText(data.getTitle());
            getLocalImageBitmap(data, wraper.getThumbNailView());
        }
        return downLoadView;
    }

    @Override
    public void onClick(View v) {
        BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
        switch( v.getId() ) {
        case R.id.downLoadBtn:
            Logger.debug(Logger.DEBUG.DEBUG, "PAUSE BTN CLICK");
            // Pauses only when the manager's queue is non-empty. It then recomputes the label and
            // redraws the rows so their status text updates.
            if( downLoadManager.getDownLoadQueSize() != 0 ) {
                downLoadManager.downloadPause();
                buttonStatus();
                notifyDataSetChanged();
            }
            break;
        }
    }
    
    /**
     * Binds one download to one row. As a Runnable it re-renders the row every 500 ms for as long
     * as the row is in a list and progress returns true.
     */
    class WrapperView implements View.OnClickListener, Runnable {
        private View convertView;
        private Context context;
        private ImageView downLoadView;
        private TextView title;
        private ProgressBar downLoadProgress;
        private TextView downLoadSize;
        private TextView contentBody;
        private Button downLoadBtn;
        private DownLoad data;
        private boolean isMutex = false;
        private int sPos = -1;
        private Handler handler = new Handler();

        public WrapperView(Context context, View convertView, int displayH) {
            this.convertView = convertView;
            this.context = context;
        }
        
        @Override
        public void run() {
            // The status is re-read on each tick, so changes made by the manager show up.
            // Reposting stops once the view has no parent or progress returns false.
            int status = data.getStaus();
            if( convertView.getParent() != null && progress(status) ) {
                handler.postDelayed(this, 500);
            } else {
                handler.removeCallbacks(this);
            }
        }
        
        public int getsPos() {
            return sPos;
        }

        public void setsPos(int sPos) {
            this.sPos = sPos;
        }

        @Override
        public void onClick(View v) {
            BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
            switch( v.getId() ) {
            case R.id.downLoadBtn:
                // Cancels by video id, user id and this row's position, then redraws the list.
                downLoadManager.downloadCancel(data.getVideoId(), data.getUserId(), sPos);
                notifyDataSetChanged();
                
                // Any earlier notice is dismissed and replaced, so at most one cancel notice is
                // open at a time.
                if( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                dialog = null;
                dialog = util.showNoticeDialog();
                dialog.setText(R.string.strDownLoadCancelNotify);
                dialog.setLeftButton(R.string.strDone, noticeListener);
                dialog.show();
                break;
            }
        }
        
        public ImageView getThumbNailView() {
            if( downLoadView == null ) {
                downLoadView = (ImageView)convertView.findViewById(R.id.content);
            }
            return downLoadView;
        }
        
        public void setDownLoadData(DownLoad data) {
            this.data = data;
            int status = data.getStaus();
            // Removing pending callbacks first keeps at most one refresh queued for this wrapper,
            // even if it is bound again.
            handler.removeCallbacks(this);
            if( progress(status) ) {
                handler.postDelayed(this, 500);
            }
        }
        
        // Returns true while the view should keep refreshing
        private boolean progress(int status) {
            boolean isRefresh = false;
            switch( status ) {
                case 1:
                case 3:
                    // Sizes are divided by 100 before the int cast, and the percentage uses long
                    // math so size*100 cannot overflow. For example, 50000 of 200000 gives a bar
                    // of 500 of 2000 and avg (500*100)/2000 = 25, shown as "25%". Only statuses 1
                    // and 3 set isRefresh.
                    int size = (int)(data.getSize()/100);
                    int max = (int)(data.getTotalSize()/100);
                    getProgressBar().setMax(max);
                    getProgressBar().setProgress(size);
                    getDownLoadBtn().setVisibility(View.VISIBLE);
                    getContentBody().setText(Html.fromHtml(res.getString(R.string.strDownLoadingMsg)));
                    int avg = 0;
                    if( size != 0 ) {
                        avg = (int)((size*100L)/max);
                    }
                    getdownLoadSize().setText(Integer.toString(avg)+"%");
                    isRefresh = true;
                    break;
                case 2:
                    // The bar is reset to 0 of 0 before the failure message is chosen.
                    getProgressBar().setMax(0);
                    getProgressBar().setProgress(0);
                    getDownLoadBtn().setVisibility(View.VISIBLE);
                    // Error codes -9 and -410 get their own strings, strFileOverErrorMsg and
                    // strDownLoadUseNotMsg. Any other code shows strDownLoadFailMsg.
                    if( data.getErrorCode() == -9 ) {
                        getContentBody().setText(Html.fromHtml(res.getString(R.string.strFileOverErrorMsg)));
                    } else if( data.getErrorCode() == -410 ) {
                        getContentBody().setText(Html.fromHtml(res.getString(R.string.strDownLoadUseNotMsg)));
                    } else {
                        getContentBody().setText(Html.fromHtml(res.getString(R.string.strDownLoadFailMsg)));
                    }
                    break;
                case 0:
                    size = (int)(data.getSize()/100);
                    max = (int)(data.getTotalSize()/100);
                    getContentBody().setText(Html.fromHtml(res.getString(R.string.strDownLoadWaitMsg)));
                    // Status 0 with nothing received shows "0%" and an empty bar. Otherwise it
                    // shows the same bar and percentage as an active row, but the row is not
                    // refreshed.
                    if( size <= 0 ) {
                        getdownLoadSize().setText("0%");
                        getProgressBar().setMax(0);
                        getProgressBar().setProgress(0);
                    } else {
                        getProgressBar().setMax(max);
                        getProgressBar().setProgress(size);
                        avg = 0;
                        if( size != 0 ) {
                            avg = (int)((size*100L)/max);
                        }
                        getdownLoadSize().setText(Integer.toString(avg)+"%");
                    }
                    getDownLoadBtn().setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // Status 4 shows the stored progress with strDownLoadPauseMsg and leaves
                    // isRefresh false, so the loop stops.
                    size = (int)(data.getSize()/100);
                    max = (int)(data.getTotalSize()/100);
                    getProgressBar().setMax(max);
                    getProgressBar().setProgress(size);
                    getContentBody().setText(Html.fromHtml(res.getString(R.string.strDownLoadPauseMsg)));
                    getDownLoadBtn().setVisibility(View.VISIBLE);
                    avg = 0;
                    if( size != 0 ) {
                        avg = (int)((size*100L)/max);
                    }
                    getdownLoadSize().setText(Integer.toString(avg)+"%");
                    break;
            }
            // For every status, including values not listed above, the row button is made visible
            // and wired to this wrapper's cancel handler.
            getDownLoadBtn().setVisibility(View.VISIBLE);
            getDownLoadBtn().setOnClickListener(this);
            return isRefresh;
        }
        
        public DownLoad getDownLoadData() {
            return data;
        }
        
        public TextView getTitle() {
            if( title == null ) {
                title = (TextView)convertView.findViewById(R.id.title);
            }
            return title;
        }
        
        public ProgressBar getProgressBar() {
            if( downLoadProgress == null ) {
                downLoadProgress = (ProgressBar)convertView.findViewById(R.id.timeline);
            }
            return downLoadProgress;
        }
        
        public TextView getdownLoadSize() {
            if( downLoadSize == null ) {
                downLoadSize = (TextView)convertView.findViewById(R.id.downLoadSize);
            }
            return downLoadSize;
        }
        
        public TextView getContentBody() {
            if( contentBody == null ) {
                contentBody = (TextView)convertView.findViewById(R.id.contentBody);
            }
            return contentBody;
        }
        
        public Button getDownLoadBtn() {
            if( downLoadBtn == null ) {
                downLoadBtn = (Button)convertView.findViewById(R.id.downLoadBtn);
            }
            return downLoadBtn;
        }
    }

    /**
     * The label follows the manager's static isDownLoading flag: strDownLoadStop while
     * downloading, strDownLoadRecv otherwise.
     */
    private void buttonStatus() {
        if( DownLoadManager.isDownLoading() ) {
            downLoadBtn.setText(R.string.strDownLoadStop);
        } else {
            downLoadBtn.setText(R.string.strDownLoadRecv);
        }
    }
    
    @Override
    public void startDownLoadContent(DownLoad data) {
        Logger.debug(Logger.DEBUG.DEBUG, "DOWNLOAD [ startDownLoadContent]");
        buttonStatus();
        notifyDataSetChanged();
    }

    @Override
    public void completeDownLoadContent(DownLoad data, int queSize) {
        Logger.debug(Logger.DEBUG.DEBUG, "DOWNLOAD [ completeDownLoadContent queSize:("+queSize+") LIST("+list.size()+")]");
        buttonStatus();
        notifyDataSetChanged();
    }
    
    @Override
    public Content getContent() {
        // Always returns null.
        return null;
    }
    
    /**
     * A bitmap already cached in the DownLoad is shown at once. Otherwise any task held in the
     * view's tag is cancelled, and a new task loads the image by video key and stores it in the
     * DownLoad, so later binds skip the load.
     */
    private void getLocalImageBitmap(DownLoad data, final ImageView downLoadView) {
        if( data != null ) {
            Bitmap bit = data.getBitmap();
            if( bit == null ) {
                if( downLoadView.getTag() != null ) {
                    AsyncTask<DownLoad, Void, DownLoad> task = (AsyncTask<DownLoad, Void, DownLoad>)downLoadView.getTag();
                    task.cancel(true);
                }
                
                AsyncTask<DownLoad, Void, DownLoad> task = new AsyncTask<DownLoad, Void, DownLoad>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Clears the image so an old thumbnail is not shown while the new one
                        // loads.
                        downLoadView.setImageBitmap(null);
                    }

                    @Override
                    protected DownLoad doInBackground(DownLoad... params) {
                        DownLoad data = params[0];
                        Bitmap bitmap = util.loadBitMap(data.getVideoKey(), 2);
                        data.setBitmap(bitmap);
                        return data;
                    }
                    
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }
                    
                    @Override
                    protected void onPostExecute(DownLoad result) {
                        super.onPostExecute(result);
                        // Clears the tag so the next bind of this view does not try to cancel a
                        // task that has already finished.
                        downLoadView.setTag(null);
                        if( isCancelled() ) { // 작업 취소 
                            downLoadView.setImageResource(R.drawable.thumbnail_default_small);
                        } else {
                            if( result != null && downLoadView != null ) {
                                downLoadView.setImageBitmap(data.getBitmap());
                            }
                        }
                    }
                };
                
                task.execute(new DownLoad[]{data});
                // The tag is set after execute so the next bind of the same ImageView can find and
                // cancel this task.
                downLoadView.setTag(task);
            } else {
                downLoadView.setImageBitmap(data.getBitmap());
            }
        }
    }
}
